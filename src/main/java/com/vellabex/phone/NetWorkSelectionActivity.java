/*
 * A plain screen that only shows the network selection layout.
 */
package com.vellabex.phone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vellabex.R;

/**
 * Tells that the network is down.
 */
public class NetWorkSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_selection);
    }
}
