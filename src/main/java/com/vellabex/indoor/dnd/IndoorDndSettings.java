/*
 * Screen for editing the do-not-disturb settings with two check boxes and two time buttons. It
 * edits an in-memory copy of the config loaded in onCreate and writes it back only in onStop, and
 * the running service then picks that up through its preference listener. Every change goes
 * through updateConfigures, which redraws all four views from the config.
 */
package com.vellabex.indoor.dnd;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.vellabex.indoor.R;

import java.text.DateFormat;

public class IndoorDndSettings extends Fragment {

    private static final String TAG = "IndoorDndSettings";

    private CheckBox mEnableWholeDay;
    private CheckBox mEnableTiming;
    private Button mStartTime;
    private Button mEndTime;

    /**
     * Loaded once per fragment instance; edits stay here until onStop saves them.
     */
    private IndoorDndConfig mConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = IndoorDndConfig.get(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.indoor_dnd_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEnableWholeDay = (CheckBox) view.findViewById(R.id.whole_day);
        mEnableTiming = (CheckBox) view.findViewById(R.id.timing);
        mEnableWholeDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfig.wholeDay = isChecked;
                // Checking one mode clears the other. updateConfigures then unchecks the other
                // box, which fires that box's listener with false. That second pass changes
                // nothing new, and setChecked on an unchanged state fires no listener, so the loop
                // stops.
                if (isChecked) mConfig.timing = false;
                updateConfigures();
            }
        });
        mEnableTiming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfig.timing = isChecked;
                if (isChecked) mConfig.wholeDay = false;
                updateConfigures();
            }
        });
        mStartTime = (Button) view.findViewById(R.id.timing_start);
        mEndTime = (Button) view.findViewById(R.id.timing_end);
        mStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartTimeSetDialog();
            }
        });
        mEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndTimeSetDialog();
            }
        });
        // Both listeners are already attached, so each box whose state this call changes calls
        // back into the config with the same value.
        updateConfigures();
    }

    private void updateConfigures() {
        mEnableWholeDay.setChecked(mConfig.wholeDay);
        mEnableTiming.setChecked(mConfig.timing);
        // The time buttons are enabled only in timed mode but always show the stored times.
        mStartTime.setEnabled(mConfig.timing);
        mEndTime.setEnabled(mConfig.timing);
        DateFormat format = android.text.format.DateFormat.getTimeFormat(getActivity());
        mStartTime.setText(format.format(mConfig.startTime));
        String tomorrow = "";
        // This is the same test calculateEndTime uses: an end at or before the start, such as
        // 22:00 to 07:00, gets the tomorrow suffix.
        if (mConfig.endTime <= mConfig.startTime) {
            tomorrow = getString(R.string.indoor_dnd_timing_end_tomorrow);
        }
        mEndTime.setText(format.format(mConfig.endTime) + tomorrow);
    }

    private void showStartTimeSetDialog() {
        TimePickerDialog.OnTimeSetListener l = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The time is stored on the cleared base date, so comparing it with endTime
                // compares only times of day.
                mConfig.startTime = IndoorDndConfig.getTime(hourOfDay, minute);
                updateConfigures();
            }
        };
        // The dialog opens at the currently stored time.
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
        // Saving in onStop means the changes reach the service when the screen is left or sent to
        // the background.
        mConfig.save(getActivity());
    }
}
