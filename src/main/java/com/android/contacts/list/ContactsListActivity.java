/*
 * Shows the contacts_list_activity layout; onCreate only sets that content view and adds no other
 * behaviour.
 */
package com.android.contacts.list;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.contacts.R;

public class ContactsListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contacts_list_activity);
    }
}
