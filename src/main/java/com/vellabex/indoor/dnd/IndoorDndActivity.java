/*
 * Toggles do-not-disturb by hand: any ringer mode other than silent, vibrate included, becomes
 * silent, and silent becomes normal. The activity then finishes at once without showing anything.
 */
package com.vellabex.indoor.dnd;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class IndoorDndActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        finish();
    }
}
