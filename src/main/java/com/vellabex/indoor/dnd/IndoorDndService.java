/*
 * Keeps the ringer in step with the saved do-not-disturb settings. On creation it listens to the
 * settings file, registers a receiver for two private broadcast actions and applies the current
 * settings; each later change applies them again. Whole-day mode sets silent at once, timed mode
 * schedules an open alarm and a close alarm, and otherwise the ringer returns to normal. When the
 * close alarm fires, the ringer goes back to normal and the next window is scheduled.
 */
package com.vellabex.indoor.dnd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;

public class IndoorDndService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "IndoorDndService";

    private static final String ACTION_OPEN_DND = "dnd_open";
    private static final String ACTION_CLOSE_DND = "dnd_close";

    private AudioManager mAudioManager;
    private AlarmManager mAlarmManager;

    private PendingIntent mOpenIntent;
    private PendingIntent mCloseIntent;


    /**
     * Receives the broadcasts sent by the two alarms; it is registered at runtime, so alarms that
     * fire after onDestroy find no receiver here.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ACTION_OPEN_DND.equals(action)) {
                openDnd();
            } else if (ACTION_CLOSE_DND.equals(action)) {
                closeDnd();
                Log.i(TAG, "end timing recalculate alarm!");
                // The close alarm fires once, so the following window is scheduled here from the
                // current time.
                resetDndAlarm();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        SharedPreferences sp = IndoorDndConfig.getSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(this);

        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_OPEN_DND);
        intentFilter.addAction(ACTION_CLOSE_DND);

        registerReceiver(mReceiver, intentFilter);

        // Both use request code 0 but differ in action, so they are separate PendingIntents and
        // cancelling one leaves the other in place.
        mOpenIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_OPEN_DND), PendingIntent.FLAG_UPDATE_CURRENT);
        mCloseIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_CLOSE_DND), PendingIntent.FLAG_UPDATE_CURRENT);

        // Applies the stored settings right away, because no preference change has happened yet.
        onConfigureUpdated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        SharedPreferences sp = IndoorDndConfig.getSharedPreferences(this);
        sp.unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key reloads the whole config, whichever key it was.
        onConfigureUpdated();
    }

    private void onConfigureUpdated() {
        IndoorDndConfig config = IndoorDndConfig.get(this);
        // Pending alarms are cancelled first, so switching to whole-day or off leaves no alarm
        // that could flip the ringer later.
        mAlarmManager.cancel(mOpenIntent);
        mAlarmManager.cancel(mCloseIntent);
        if(config.wholeDay) {
            Log.i(TAG, "wholeDay DND, open!");
            openDnd();
        } else if(config.timing) {
            long startTime = config.calculatetStartTime();
            long endTime = config.calculateEndTime();
            resetDndAlarm(startTime, endTime);
        } else {
            Log.i(TAG, "onConfigureUpdated close DND!");
            closeDnd();
        }
    }

    private void resetDndAlarm() {
        IndoorDndConfig config = IndoorDndConfig.get(this);
        long startTime = config.calculatetStartTime();
        long endTime = config.calculateEndTime();
        resetDndAlarm(startTime, endTime);
    }

    private void resetDndAlarm(long startTime, long endTime) {
        mAlarmManager.cancel(mOpenIntent);
        mAlarmManager.cancel(mCloseIntent);
        // The ringer goes normal here and stays normal until the open alarm fires, which is at
        // once when the window is already under way.
        closeDnd();
        long current = System.currentTimeMillis();
        // If a window across midnight began yesterday, for example at 01:00 with 22:00–07:00, it
        // opens at once and closes today. If the window has not ended yet, open at the later of now
        // and start. At 23:00 with 22:00–07:00 the open alarm is due at once. If the window has
        // already ended, for example at 18:00 with 09:00–17:00, both times move to tomorrow.
        if (current < endTime - 24 * 60 * 60 * 1000) {
            startTime = current;
            endTime -= 24 * 60 * 60 * 1000;
        } else if (current <= endTime) {
            startTime = Math.max(current, startTime);
        } else {
            startTime += 24 * 60 * 60 * 1000;
            endTime += 24 * 60 * 60 * 1000;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        Log.i(TAG, String.format("resetDndAlarm start:%s, end:%s", format.format(startTime), format.format(endTime)));

        // RTC_WAKEUP uses wall-clock time and wakes the device; from API 19 on, set() may deliver
        // late. Each call replaces an earlier alarm for the same PendingIntent.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, startTime, mOpenIntent);
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, endTime, mCloseIntent);
    }

    private void openDnd() {
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    private void closeDnd() {
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }
}
