/*
 * Routes Android voice-call audio between handset, headset and handsfree output, and toggles
 * microphone mute. The constructor gets the AudioManager from the application context.
 * setAudioDevice takes transient voice-call audio focus and enters communication mode for the
 * three audio device codes, or releases focus and returns to normal mode for any other code. Each
 * call then writes "1" or "0" to a sysfs file to select handsfree output. setMicMute changes the
 * mute state only when it differs from the requested one.
 */
package vellabex.api.internal.platform.media;

import android.content.Context;
import android.media.AudioManager;

import java.io.IOException;

import vellabex.api.FvlApplication;
import vellabex.api.util.FileUtils;
import vellabex.api.util.FvlLogger;

public final class FvlAudioSystem {

    private static FvlLogger logger = FvlLogger.getLogger(FvlAudioSystem.class.getSimpleName(), 3);

    public static final int ERROR = -1;
    public static final int OK = 0;

    private Context mContext;
    private AudioManager mAudioManager;
    /**
     * This sysfs node gets "1" for handsfree and "0" otherwise, and is rewritten on every
     * setAudioDevice call.
     */
    private static final String AUDIO_DEVICE_FILENAME = "/sys/devices/platform/genesis-led.0/leds/genesis-led/handfree";

    // Audio Device Name
    public static final int AUDIO_DEVICE_HANDSET = 0;
    public static final int AUDIO_DEVICE_HEADSET = 1;
    public static final int AUDIO_DEVICE_HANDSFREE = 2;

    // Video Device Name
    public static final int VIDEO_DEVICE_FRONT_CAMERA = 3;
    public static final int VIDEO_DEVICE_BACK_CAMERA = 4;

    public static final int DEVICE_INVALID = -1;

    public FvlAudioSystem() {
        if (logger.isLoggable()) {
            logger.v("Constructor");
        }
        FvlApplication.getInstance();
        mContext = FvlApplication.getContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /* --------------------------------------------
     * Audio Device (Including microphone for now)
     * -------------------------------------------*/
    public int setAudioDevice(int audioDevice) {

        if (logger.isLoggable()) {
            logger.v("setAudioDevice: audioDevice" + audioDevice);
        }

        // Handset and headset share one branch and both write "0", so the sysfs node cannot tell
        // them apart. Any other value, including DEVICE_INVALID and the video constants, falls
        // through to default.
        switch (audioDevice) {
            case AUDIO_DEVICE_HANDSET:
            case AUDIO_DEVICE_HEADSET:
                mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                // The mode is set only when it differs from the current one, which skips redundant
                // setMode calls.
                if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
                updateAudioDeviceForF500(false);
                break;
            case AUDIO_DEVICE_HANDSFREE:
                mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
                updateAudioDeviceForF500(true);
                break;
            default:
                mAudioManager.abandonAudioFocus(null);
                if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                }
                updateAudioDeviceForF500(false);
                break;
        }

        // Always returns OK, because updateAudioDeviceForF500 only prints a failed write.
        return OK;
    }

    public static final int MIC_MUTE_ON = 1;
    public static final int MIC_MUTE_OFF = 0;

    /**
     * @param on MIC_MUTE_ON or MIC_MUTE_OFF
     * @return OK or ERROR
     */
    public int setMicMute(int on) {
        // Starts at 0, the same value as OK.
        int result = 0;
        if (logger.isLoggable()) {
            logger.v("setMicMute: on = " + on);
        }
        boolean isMute = mAudioManager.isMicrophoneMute();
        // Mute changes only on a real state change. For example, MIC_MUTE_ON while already muted,
        // or any value other than the two constants, reaches the else branch and returns -1
        // (ERROR) with nothing changed.
        if (!isMute && on == MIC_MUTE_ON) {
            mAudioManager.setMicrophoneMute(true);
        } else if (isMute && on == MIC_MUTE_OFF) {
            mAudioManager.setMicrophoneMute(false);
        } else {
            result = -1;
        }
        return result;
    }

    private void updateAudioDeviceForF500(boolean handfree) {
        try {
            String value = handfree ? "1" : "0";
            FileUtils.stringToFile(AUDIO_DEVICE_FILENAME, value);
            logger.d("setAudioDevice write file "+ AUDIO_DEVICE_FILENAME +", "+value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
