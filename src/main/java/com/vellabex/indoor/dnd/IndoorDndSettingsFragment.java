/*
 * Preference-list version of the do-not-disturb settings: two check-box preferences choose
 * whole-day or timed mode, and two clickable preferences open time pickers. It edits a copy of the
 * config in memory, redraws every preference through updateConfigures after each change, and saves
 * in onStop, where the service's preference listener picks it up.
 */
package com.vellabex.indoor.dnd;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.widget.TimePicker;

import com.vellabex.indoor.R;
import com.vellabex.settings.preference.SettingsPreferenceFragment;
import com.vellabex.util.Logger;

import java.text.DateFormat;

public class IndoorDndSettingsFragment extends SettingsPreferenceFragment {

    private static Logger sLog = Logger.get(IndoorDndSettingsFragment.class.getSimpleName(), 3);


    private IndoorDndConfig mConfig;

    private CheckBoxPreference mEnableWholeDay;
    private CheckBoxPreference mEnableTiming;
    private Preference mStartTime;
    private Preference mEndTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The config is loaded before super.onCreate because the support preference fragment calls
        // onCreatePreferences from its onCreate, and that path reads mConfig through
        // updateConfigures.
        mConfig = IndoorDndConfig.get(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.settings_indoor_dnd);
        // These keys must match the settings_indoor_dnd resource; a missing key returns null and
        // the listener setup below throws.
        mEnableWholeDay = (CheckBoxPreference) findPreference("wholeday");
        mEnableTiming = (CheckBoxPreference) findPreference("timing");
        mStartTime = findPreference("starttime");
        mEndTime = findPreference("endtime");
        mEnableWholeDay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean value = (Boolean) o;
                mConfig.wholeDay = value;
                // Checking one mode clears the other, and returning true accepts the new check
                // state. setChecked in updateConfigures does not call the change listener, so
                // unchecking the other box causes no second pass.
                if (value) mConfig.timing = false;
                updateConfigures();
                return true;
            }
        });
        mEnableTiming.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean value = (Boolean) o;
                mConfig.timing = value;
                if (value) mConfig.wholeDay = false;
                updateConfigures();
                return true;
            }
        });
        mStartTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showStartTimeSetDialog();
                // Returning true marks the click as handled.
                return true;
            }
        });
        mEndTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showEndTimeSetDialog();
                return true;
            }
        });
        sLog.print("mEnableWholeDay1="+mEnableWholeDay);
        updateConfigures();
    }

        private void updateConfigures() {
        sLog.print("mEnableWholeDay2="+mEnableWholeDay);
        sLog.print("wholeDay=" + mConfig.wholeDay);
        mEnableWholeDay.setChecked(mConfig.wholeDay);
        mEnableTiming.setChecked(mConfig.timing);
        // Outside timed mode the time rows are hidden here, not disabled.
        mStartTime.setVisible(mConfig.timing);
        mEndTime.setVisible(mConfig.timing);
        DateFormat format = android.text.format.DateFormat.getTimeFormat(getActivity());
        mStartTime.setSummary(format.format(mConfig.startTime));
        String tomorrow = "";
        // An end at or before the start, such as 22:00 to 07:00, gets the tomorrow suffix,
        // matching how calculateEndTime moves it to the next day.
        if (mConfig.endTime <= mConfig.startTime) {
            tomorrow = getString(R.string.indoor_dnd_timing_end_tomorrow);
        }
        mEndTime.setSummary(format.format(mConfig.endTime) + tomorrow);
    }

    private void showStartTimeSetDialog() {
        TimePickerDialog.OnTimeSetListener l = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour and minute are kept, on the cleared base date that getHour and
                // getMinute read back.
                mConfig.startTime = IndoorDndConfig.getTime(hourOfDay, minute);
                updateConfigures();
            }
        };
        int hour = IndoorDndConfig.getHour(mConfig.startTime);
        int minute = IndoorDndConfig.getMinute(mConfig.startTime);
        TimePickerDialog d = new TimePickerDialog(getActivity(), l, hour, minute,
                android.text.format.DateFormat.is24HourFormat(getActivity()));
        d.show();
    }

    private void showEndTimeSetDialog() {
        TimePickerDialog.OnTimeSetListener l = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mConfig.endTime = IndoorDndConfig.getTime(hourOfDay, minute);
                updateConfigures();
            }
        };
        int hour = IndoorDndConfig.getHour(mConfig.endTime);
        int minute = IndoorDndConfig.getMinute(mConfig.endTime);
        TimePickerDialog d = new TimePickerDialog(getActivity(), l, hour, minute,
                android.text.format.DateFormat.is24HourFormat(getActivity()));
        d.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Changes reach the service only when this save runs as the screen stops.
        mConfig.save(getActivity());
    }
}
