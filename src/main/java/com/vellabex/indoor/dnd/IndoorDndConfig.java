/*
 * Holds the do-not-disturb settings and turns them into alarm times. get reads four values from a
 * private preferences file, and save writes them back to the same file that the service listens
 * to. Start and end are stored as times of day: getTime builds them on a cleared Calendar, and
 * getHour and getMinute read the hour and minute back. The two calculate methods place that hour
 * and minute on the current date.
 */
package com.vellabex.indoor.dnd;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class IndoorDndConfig {

    private static final String SHARED_PREF_NAME_DND = "dnd_settings";

    private static final String SHARED_KEY_WHOLE_DAY = "enable_wholeDay";
    private static final String SHARED_KEY_TIMING = "enable_timing";
    private static final String SHARED_KEY_START_TIME = "start_time";
    private static final String SHARED_KEY_END_TIME = "end_time";

    /**
     * The settings screens keep wholeDay and timing mutually exclusive; this class does not.
     */
    public boolean wholeDay;
    public boolean timing;
    /**
     * These hold milliseconds of an hour and minute on the Calendar's cleared base date, so only
     * the time of day matters; a missing value reads as 0.
     */
    public long startTime;
    public long endTime;

    private IndoorDndConfig() {

    }

    public IndoorDndConfig(IndoorDndConfig c) {
        wholeDay = c.wholeDay;
        timing = c.timing;
        startTime = c.startTime;
        endTime = c.endTime;
    }

    public static IndoorDndConfig get(Context context) {
        IndoorDndConfig config = new IndoorDndConfig();
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME_DND, Context.MODE_PRIVATE);
        config.wholeDay = sp.getBoolean(SHARED_KEY_WHOLE_DAY, false);
        config.timing = sp.getBoolean(SHARED_KEY_TIMING, false);
        config.startTime = sp.getLong(SHARED_KEY_START_TIME, 0L);
        config.endTime = sp.getLong(SHARED_KEY_END_TIME, 0L);
        return config;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME_DND, Context.MODE_PRIVATE);
    }

    public void save(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME_DND, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SHARED_KEY_WHOLE_DAY, wholeDay);
        editor.putBoolean(SHARED_KEY_TIMING, timing);
        editor.putLong(SHARED_KEY_START_TIME, startTime);
        editor.putLong(SHARED_KEY_END_TIME, endTime);
        // apply writes asynchronously; the service's registered preference listener reacts to the
        // changed keys.
        editor.apply();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IndoorDndConfig) {
            IndoorDndConfig theConfig = (IndoorDndConfig) o;
            return !(wholeDay != theConfig.wholeDay
                    || timing != theConfig.timing
                    || startTime != theConfig.startTime
                    || endTime != theConfig.endTime);
        } else return false;
    }

    public long calculatetStartTime() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, getHour(startTime));
        time.set(Calendar.MINUTE, getMinute(startTime));
        time.set(Calendar.SECOND, 0);
        return time.getTimeInMillis();
    }

    public long calculateEndTime() {
        Calendar time = Calendar.getInstance();
        // An end at or before the start means the window crosses midnight, so the end moves to
        // tomorrow. For example, 22:00–07:00 gives today 22:00 and tomorrow 07:00, and equal times
        // give a full 24 hours. The lenient Calendar rolls a DAY_OF_YEAR past the year's end into
        // the next year.
        if (endTime <= startTime) {
            time.set(Calendar.DAY_OF_YEAR, time.get(Calendar.DAY_OF_YEAR) + 1);
        }
        time.set(Calendar.HOUR_OF_DAY, getHour(endTime));
        time.set(Calendar.MINUTE, getMinute(endTime));
        time.set(Calendar.SECOND, 0);
        return time.getTimeInMillis();
    }

    public static long getTime(int hourOfDay, int minute) {
        Calendar time = Calendar.getInstance();
        // clear() resets every field, so the result depends only on hourOfDay and minute, never on
        // today's date.
        time.clear();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        return time.getTimeInMillis();
    }

    public static int getHour(long milliseconds) {
        Calendar time = Calendar.getInstance();
        // setTimeInMillis overrides the cleared fields; the hour is read in the default time zone,
        // the same zone getTime used.
        time.clear();
        time.setTimeInMillis(milliseconds);
        return time.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long milliseconds) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.setTimeInMillis(milliseconds);
        return time.get(Calendar.MINUTE);
    }
}
