package com.android.contacts;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the contacts app's activities.
 */
public class ContactsActivity extends AppCompatActivity {
}
