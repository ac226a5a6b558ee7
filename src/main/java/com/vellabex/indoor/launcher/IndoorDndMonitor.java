/*
 * Mirrors the ringer mode in the do-not-disturb card's icon. setup registers for ringer-mode
 * broadcasts and draws once, so the icon is correct before any change arrives. release unregisters
 * the receiver. The label is never touched.
 */
package com.vellabex.indoor.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.vellabex.indoor.R;
import com.vellabex.indoor.view.CardButton;

public class IndoorDndMonitor extends CardMonitor {
    public IndoorDndMonitor(Context context, CardButton button) {
        super(context, button);
    }

    @Override
    public void setup() {
        super.setup();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        mContext.registerReceiver(mReceiver, filter);
        updateCardButton();
    }

    @Override
    public void release() {
        super.release();
        mContext.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCardButton();
        }
    };

    private void updateCardButton() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        // Only silent mode counts as on; vibrate and normal both show the plain icon.
        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            updateIcon(R.drawable.ic_indoor_dnd_open);
        } else {
            updateIcon(R.drawable.ic_indoor_dnd);
        }
    }
}
