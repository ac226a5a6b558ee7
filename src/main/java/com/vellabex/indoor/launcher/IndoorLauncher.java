/*
 * Home screen activity of the indoor phone. It builds three card monitors, starts them in onCreate
 * and releases them in onDestroy. Click handlers launch the call log, contacts, do-not-disturb,
 * dialer and settings screens. The call-log monitor is also kept in its own field, so its cached
 * missed count can be passed to the call log screen. Back presses are swallowed, and the wallpaper
 * is set from a raw resource each time the activity is created.
 */
package com.vellabex.indoor.launcher;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.calllog.CallLogLandActivity;
import com.android.contacts.ContactsLandActivity;
import com.vellabex.indoor.IndoorDssKeyUtils;
import com.vellabex.indoor.R;
import com.vellabex.indoor.dnd.IndoorDndActivity;
import com.vellabex.indoor.phone.IndoorDialerScreen;
import com.vellabex.indoor.view.CardButton;
import com.vellabex.phone.PhoneBaseActivity;
import com.vellabex.phone.PhoneScreenManager;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.settings.SettingsHomeActivity;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import vellabex.api.call.FvlCall;

/**
 * Indoor Phone Screen Launcher
 */
public class IndoorLauncher extends PhoneBaseActivity {

    private IndoorCallLogMonitor mIndoorCallLogMonitor;
    /**
     * A HashSet keeps no order, so the monitors are set up and released in no fixed sequence. None
     * of the shown monitors depends on another.
     */
    private Set<CardMonitor> mMonitors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_launcher);
        mMonitors = new HashSet<>();
        mIndoorCallLogMonitor = new IndoorCallLogMonitor(this, (CardButton) findViewById(R.id.launch_call_log));
        mMonitors.add(new IndoorDndMonitor(this, (CardButton) findViewById(R.id.launch_dnd)));
        mMonitors.add(mIndoorCallLogMonitor);
        mMonitors.add(new IndoorConnectionMonitor(this, (CardButton) findViewById(R.id.connect_status)));
        for (CardMonitor monitor : mMonitors) {
            monitor.setup();
        }
        updateDefaultScreenSaver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (CardMonitor monitor : mMonitors) {
            monitor.release();
        }
    }

    /**
     * Because super is not called, the launcher stays on screen when back is pressed.
     */
    @Override
    public void onBackPressed() {
        // Override back key
    }

    public void onStartCallLogApp(View v) {
        // Uses the count from the monitor's last refresh instead of querying again, and sends it
        // to the call log as the MissedCall_Count extra.
        int cachedMissedCount = mIndoorCallLogMonitor.getCachedMissedCount();
        Intent intent = new Intent(this, CallLogLandActivity.class);
        intent.putExtra("MissedCall_Count", cachedMissedCount);
        startActivity(intent);
    }

    public void onStartContactsApp(View v) {
        Intent intent = new Intent(this, ContactsLandActivity.class);
        startActivity(intent);
    }

    public void onStartDndApp(View v) {
        Intent intent = new Intent(this, IndoorDndActivity.class);
        startActivity(intent);
    }

    public void onStartDialerApp(View v) {
        // An ongoing call is brought back to its call screen. Otherwise a new predial call with an
        // empty number is created and opened in the dialer.
        FvlCall current = PhoneUtils.getCurrentCall();
        if (current != null) {
            PhoneScreenManager psm = PhoneScreenManager.getInstance(this);
            startActivity(psm.getCallScreenIntent(current));
        } else {
            Intent intent = IndoorDialerScreen.createDialIntent(this, PhoneUtils.createCall("", 1, FvlCall.State.PREDIAL));
            startActivity(intent);
        }
    }

    public void onStartSettingsApp(View v) {
        Intent intent = new Intent(this, SettingsHomeActivity.class);
        startActivity(intent);
    }

    public void onCallManagement(View v) {
        IndoorDssKeyUtils.callDssKey(this, 1);
    }

    public void onCallSecurity(View v) {
        IndoorDssKeyUtils.callDssKey(this, 2);
    }

    private void updateDefaultScreenSaver() {
        WallpaperManager wallpaperManager
                = WallpaperManager.getInstance(this);
        // A failure to set the wallpaper is only printed, and the launcher carries on.
        try {
            wallpaperManager.setResource(R.raw.desktop);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
