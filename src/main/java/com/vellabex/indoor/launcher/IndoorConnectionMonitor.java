/*
 * Shows network and account registration status on a card. Connectivity broadcasts and
 * account-change callbacks both lead to one refresh, and that refresh picks the first failing
 * check. No network takes precedence over no registered account, and only when both checks pass
 * does the card turn green. setup registers both listeners and schedules the first refresh;
 * release removes both listeners.
 */
package com.vellabex.indoor.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.vellabex.indoor.R;
import com.vellabex.indoor.view.CardButton;

import vellabex.api.account.FvlAccount;
import vellabex.api.account.FvlAccountManager;
import vellabex.api.network.FvlNetworkManager;

public class IndoorConnectionMonitor extends CardMonitor
        implements FvlAccountManager.AccountChangedListener {

    private Handler mHandler;

    public IndoorConnectionMonitor(Context context, CardButton button) {
        super(context, button);
        mHandler = new Handler();
    }

    @Override
    public void setup() {
        super.setup();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);
        FvlAccountManager accountManager = FvlAccountManager.getInstance();
        accountManager.addAccountChangedListener(this);
        updateCardButton(1000);
    }

    @Override
    public void release() {
        super.release();
        mContext.unregisterReceiver(mReceiver);
        FvlAccountManager accountManager = FvlAccountManager.getInstance();
        accountManager.removeAccountChangedListener(this);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Connect", "onReceive intent=" + intent);
            // Connectivity broadcasts and setup refresh after 1000 ms, while account changes
            // refresh at once through onAccountChanged.
            updateCardButton(1000);
        }
    };

    @Override
    public void onAccountChanged(FvlAccount account) {
        updateCardButton();
    }

    /**
     * Posts the refresh to the handler made in the constructor, so it runs on that thread after
     * delayTime milliseconds. Repeated calls queue repeated refreshes; a later call does not
     * replace an earlier one.
     */
    private void updateCardButton(long delayTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCardButton();
            }
        }, delayTime);
    }

    /**
     * The order of the checks decides the card. When the network is down, the network error is
     * shown even if no account is registered. Example: network connected but no registered account
     * gives the account error icon, label and error color.
     */
    private void updateCardButton() {
        FvlNetworkManager nm = FvlNetworkManager.getInstance();
        boolean networkOk = nm.isNetworkConnected();
        FvlAccountManager am = FvlAccountManager.getInstance();
        boolean sipOk = am.getRegisteredAccount() != null;
        if (!networkOk) {
            mCardButton.setIcon(R.drawable.ic_indoor_network_connect_error);
            mCardButton.setLabel(R.string.indoor_status_network_error);
            mCardButton.setCardColorResource(R.color.card_color_error);
        } else if (!sipOk) {
            mCardButton.setIcon(R.drawable.ic_indoor_account_server_error);
            mCardButton.setLabel(R.string.indoor_status_account_error);
            mCardButton.setCardColorResource(R.color.card_color_error);
        } else {
            mCardButton.setIcon(R.drawable.ic_indoor_connect_ok);
            mCardButton.setLabel(R.string.indoor_status_ok);
            mCardButton.setCardColorResource(R.color.card_color_green);
        }
    }

}
