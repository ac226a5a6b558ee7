package com.vellabex.phone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.vellabex.R;

/**
 * Told that the network is down: opens the system network settings or closes.
 */
public class NetWorkSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_selection);
    }

    public void onOpenNetworkSettings(View v) {
        try {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // No settings app on this device.
        }
        finish();
    }

    public void onClose(View v) {
        finish();
    }
}
