/*
 * Checks how saving the do-not-disturb config drives the ringer mode and the open/close alarms,
 * and that the settings screen writes the config when it is left. Each test runs with the default
 * zone shifted so the local clock reads 12:xx, and zoneAt() moves it to another hour where a case
 * needs that. save() writes a config, alarm() finds a scheduled alarm by its intent action, and
 * assertAlarm() compares that alarm's trigger time with a local hour some days ahead.
 */
package com.vellabex.indoor;

import static com.vellabex.phone.ui.PhoneTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellabex.indoor.dnd.IndoorDndConfig;
import com.vellabex.indoor.dnd.IndoorDndService;
import com.vellabex.indoor.dnd.IndoorDndSettingsFragment;
import com.vellabex.settings.SettingsActivity;
import com.vellabex.settings.SettingsHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

/** DND service and settings screens. Runs in a zone where it is now 12:xx. */
@RunWith(RobolectricTestRunner.class)
public class IndoorDndTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final AudioManager mAudio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
    private ShadowAlarmManager mAlarms;
    private TimeZone mZone;
    private IndoorDndService mService; // the preference listener is held weakly

    @Before
    public void setUp() {
        // TimeZone.setDefault changes the whole JVM, so the original zone is kept here and
        // restored in tearDown; without that, later test classes would run in the shifted zone.
        mZone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset 12 - utcHour puts local time at 12 with the same minutes: UTC 03:40 gives
        // GMT+09:00 and 12:40, and UTC 20:40 gives GMT-08:00. %+03d writes a sign and two digits,
        // so the offset runs from GMT-11:00 to GMT+12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        mService = Robolectric.buildService(IndoorDndService.class).create().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /**
     * Minutes are fixed at 0, so every window starts and ends on the hour; the tests check alarms
     * and ringer right after save(mApp).
     */
    private void save(boolean wholeDay, boolean timing, int startHour, int endHour) {
        IndoorDndConfig config = IndoorDndConfig.get(mApp);
        config.wholeDay = wholeDay;
        config.timing = timing;
        config.startTime = IndoorDndConfig.getTime(startHour, 0);
        config.endTime = IndoorDndConfig.getTime(endHour, 0);
        config.save(mApp);
    }

    /**
     * Matches the action of the intent saved in each alarm's PendingIntent and returns the first
     * hit; throwing AssertionError makes a missing alarm fail with its action name.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : mAlarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        throw new AssertionError("no alarm " + action);
    }

    /** The alarm of action is at hour:00 of today + days (now: -1 for "now"). */
    private void assertAlarm(String action, int days, int hour) {
        // With hour -1 the expected time stays at now, for a window that opens at once.
        long expected = System.currentTimeMillis();
        if (hour >= 0) {
            // Calendar uses the shifted default zone, so this is local time: at 12:xx, days 1 and
            // hour 7 give tomorrow 07:00:00. Milliseconds keep their current value, which the 2000
            // ms tolerance below absorbs.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, days);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            expected = c.getTimeInMillis();
        }
        long at = alarm(action).triggerAtTime;
        assertTrue(action + " at " + at + " not " + expected, Math.abs(at - expected) < 2000);
    }

    @Test
    public void windowAcrossMidnightOpensTonightClosesTomorrowAndReschedules() {
        // At 12:xx the 22–7 window has not begun: the ringer stays normal, the window opens at 22
        // today and closes at 7 tomorrow.
        save(false, true, 22, 7);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
        assertAlarm("dnd_open", 0, 22);
        assertAlarm("dnd_close", 1, 7);
        mAlarms.fireAlarm(alarm("dnd_open"));
        idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, mAudio.getRingerMode());
        mAlarms.fireAlarm(alarm("dnd_close"));
        idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
        // After both alarms have fired there are still exactly two, so a new open and close pair
        // was scheduled.
        assertEquals(2, mAlarms.getScheduledAlarms().size());
    }

    @Test
    public void windowAcrossMidnightEnteredAfterMidnightOpensNowClosesToday() {
        // At 01:xx the 22–7 window that began last night is still open, so it opens now and closes
        // at 7 today, not tomorrow.
        TimeZone.setDefault(zoneAt(1));
        save(false, true, 22, 7);
        assertAlarm("dnd_open", 0, -1);
        assertAlarm("dnd_close", 0, 7);
        mAlarms.fireAlarm(alarm("dnd_open"));
        idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, mAudio.getRingerMode());
        TimeZone.setDefault(zoneAt(23));
        save(false, true, 22, 7);
        assertAlarm("dnd_open", 0, -1);
        assertAlarm("dnd_close", 1, 7);
    }

    /** A zone where it is now hour:xx. */
    private static TimeZone zoneAt(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Adding 35 keeps the sum positive (hour - utcHour is at least -23), and 35 ≡ 11 mod 24
        // folds the offset into -11..+12. For example, hour 1 at UTC 20 gives (1 - 20 + 35) % 24 -
        // 11 = 5, which is GMT+05:00 and 01:xx local time.
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", (hour - utcHour + 35) % 24 - 11));
    }

    @Test
    public void windowAlreadyEndedMovesToTomorrowAndOpenWindowOpensNow() {
        // At 12:xx a 9–11 window is already over for today, so both ends move to tomorrow.
        save(false, true, 9, 11);
        assertAlarm("dnd_open", 1, 9);
        assertAlarm("dnd_close", 1, 11);
        save(false, true, 10, 14);
        // Two alarms, not four: saving again replaces the pair left by the first save.
        assertEquals(2, mAlarms.getScheduledAlarms().size());
        assertAlarm("dnd_open", 0, -1);
        assertAlarm("dnd_close", 0, 14);
    }

    @Test
    public void wholeDayWinsOverTimingAndOffRestoresNormal() {
        save(false, true, 22, 7);
        // The first save scheduled alarms; the whole-day save silences the ringer at once and
        // leaves none scheduled.
        save(true, true, 22, 7);
        assertEquals(AudioManager.RINGER_MODE_SILENT, mAudio.getRingerMode());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        save(false, false, 22, 7);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dndScreenFromSettingsHomeSavesOnLeaving() {
        SettingsHomeActivity home = Robolectric.buildActivity(SettingsHomeActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Do not disturb", list.getAdapter().getItem(0));
        assertEquals("Management numbers", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.vellabex.settings.action.INDOOR_DND", intent.getAction());

        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        assertEquals("Do not disturb", c.get().getTitle().toString());
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) c.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(f instanceof IndoorDndSettingsFragment);
        CheckBoxPreference wholeDay = (CheckBoxPreference) f.findPreference("wholeday");
        CheckBoxPreference timing = (CheckBoxPreference) f.findPreference("timing");
        // Checking timing after whole day leaves whole day unchecked, so the two boxes exclude
        // each other; the start and end time rows show while timing is checked.
        wholeDay.performClick();
        timing.performClick();
        assertFalse(wholeDay.isChecked());
        assertTrue(f.findPreference("starttime").isVisible());
        setTime(f.findPreference("starttime"), 22);
        setTime(f.findPreference("endtime"), 7);
        // An end of 7 before a start of 22 is marked as falling on the next day.
        assertTrue(f.findPreference("endtime").getSummary().toString().endsWith("(tomorrow)"));
        wholeDay.performClick();
        assertFalse(timing.isChecked());
        assertFalse(f.findPreference("starttime").isVisible());
        // Leaving the screen is what writes the config: after stop it holds whole day and the
        // ringer is silent.
        c.pause().stop();
        assertTrue(IndoorDndConfig.get(mApp).wholeDay);
        assertEquals(AudioManager.RINGER_MODE_SILENT, mAudio.getRingerMode());

        // Switching back to timing and leaving again restores the normal ringer at 12:xx and
        // schedules the 22–7 pair entered earlier.
        c.restart().resume();
        timing.performClick();
        c.pause().stop();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, mAudio.getRingerMode());
        assertAlarm("dnd_open", 0, 22);
        assertAlarm("dnd_close", 1, 7);
    }

    /**
     * Clicks the preference to open its TimePickerDialog, sets hour:00 and confirms with the
     * positive button.
     */
    private static void setTime(Preference pref, int hour) {
        pref.performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, 0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
