package com.vellabex.phone;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays call progress tones (ToneGenerator tone types, e.g. 16 dial tone) and the ring of an
 * incoming call; a volume key silences the ring.
 */
public class ToneManager {
    private static ToneManager sInstance;

    private final Context mContext;
    private ToneGenerator mToneGenerator;
    private ToneGenerator mRingGenerator;
    private boolean mRinging;

    private ToneManager(Context context) {
        mContext = context;
    }

    public static synchronized ToneManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new ToneManager(app);
        }
        return sInstance;
    }

    public void playTone(Context context, int tone) {
        playTone(context, tone, -1);
    }

    /** Plays the tone for durationMs, or until stopTone when it is negative. */
    public void playTone(Context context, int tone, int durationMs) {
        if (mToneGenerator == null) {
            mToneGenerator = newGenerator(AudioManager.STREAM_VOICE_CALL);
        }
        if (mToneGenerator != null) {
            mToneGenerator.startTone(tone, durationMs);
        }
    }

    public void stopTone(Context context) {
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
        }
    }

    /** Rings unless the ringer is silent (do not disturb). */
    public void startRinging() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mRinging || am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        if (mRingGenerator == null) {
            mRingGenerator = newGenerator(AudioManager.STREAM_RING);
        }
        if (mRingGenerator != null) {
            mRingGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        }
        mRinging = true;
    }

    public void stopRinging() {
        if (mRingGenerator != null) {
            mRingGenerator.stopTone();
        }
        mRinging = false;
    }

    public void onVolumeKeyClicked() {
        stopRinging();
    }

    private static ToneGenerator newGenerator(int stream) {
        try {
            return new ToneGenerator(stream, 80);
        } catch (RuntimeException e) {
            // No audio hardware.
            return null;
        }
    }
}
