/*
 * Shows a view while the network is down and hides it once connected. It listens for connectivity
 * broadcasts from construction until unint. Each broadcast rereads the state from
 * FvlNetworkManager.
 */
package com.vellabex.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import vellabex.api.network.FvlNetworkManager;

/**
 * Shows its view while the network is down. unint() stops watching.
 */
public class NetWorkConnectionPrompter {
    private final Activity mActivity;
    private final View mView;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public NetWorkConnectionPrompter(Activity activity, View view) {
        mActivity = activity;
        mView = view;
        // Registered on the activity, so unint must run before the activity is destroyed, and only
        // once.
        mActivity.registerReceiver(mReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Sets the view right away instead of waiting for the first broadcast.
        update();
    }

    public void unint() {
        mActivity.unregisterReceiver(mReceiver);
    }

    private void update() {
        boolean connected = FvlNetworkManager.getInstance().isNetworkConnected();
        mView.setVisibility(connected ? View.GONE : View.VISIBLE);
    }
}
