/*
 * Turns soft keys into work on a call. perform looks for a Runnable in this instance's map, then
 * in the static map shared by every instance, and otherwise runs the key's built-in default. After
 * every key, and whenever the call or a toggle view changes, the speaker and mute views are set
 * from the platform's real audio state. The wrapper from getAction calls perform only when run, so
 * runnables set later still take effect.
 */
package com.vellabex.phone.action;

import android.content.Context;

import com.vellabex.phone.util.PhoneUtils;

import java.util.EnumMap;
import java.util.Map;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;

/**
 * Runs soft keys on a call (the given one, else the current call). A Runnable set with
 * setupSoftKey, else one set with setupGlobalSoftKey, replaces a key's default action. Speaker and
 * mute toggles given to setupSpeaker/setupCallMute follow the real state after every key.
 */
public class SoftKeyManager {
    /** The DTMF code that opens the door of an entrance guard. */
    private static final char DOOR_OPEN_DTMF = '#';
    /**
     * This map is static, so a key set here applies to every manager that has no per-instance
     * entry for that key.
     */
    private static final Map<SoftKey, Runnable> sGlobalKeys =
            new EnumMap<SoftKey, Runnable>(SoftKey.class);

    /**
     * This map is checked first. A key put here with a null Runnable still counts as present, so
     * perform skips the global map and runs the default.
     */
    private final Map<SoftKey, Runnable> mKeys = new EnumMap<SoftKey, Runnable>(SoftKey.class);
    private FvlCall mCall;
    private ActionToggleView mSpeakerView;
    private ActionToggleView mMuteView;

    public SoftKeyManager(Context context) {
        this(context, null);
    }

    public SoftKeyManager(Context context, FvlCall call) {
        mCall = call;
    }

    public void setCall(FvlCall call) {
        mCall = call;
        // A new call may have a different audio state, so the toggles are refreshed at once.
        syncToggles();
    }

    public void setupSoftKey(SoftKey key, Runnable runnable) {
        mKeys.put(key, runnable);
    }

    public static void setupGlobalSoftKey(SoftKey key, Runnable runnable) {
        sGlobalKeys.put(key, runnable);
    }

    public void setupSpeaker(ActionToggleView view) {
        mSpeakerView = view;
        syncToggles();
    }

    public void setupCallMute(ActionToggleView view) {
        mMuteView = view;
        syncToggles();
    }

    public Action getAction(final SoftKey key) {
        return new Action() {
            @Override
            public void execute() {
                perform(key);
            }
        };
    }

    public void perform(SoftKey key) {
        Runnable runnable = mKeys.containsKey(key) ? mKeys.get(key) : sGlobalKeys.get(key);
        if (runnable != null) {
            runnable.run();
        } else {
            performDefault(key);
        }
        // This runs after custom runnables too, so the toggle views show the state the key
        // actually left.
        syncToggles();
    }

    private void performDefault(SoftKey key) {
        FvlCallManager cm = FvlCallManager.getInstance();
        // A null stored call falls back to PhoneUtils.getCurrentCall at each press, so a manager
        // built without a call follows whichever call is active.
        FvlCall call = mCall != null ? mCall : PhoneUtils.getCurrentCall();
        // Audio keys act on the call manager and return before the call check, so they work even
        // when there is no call.
        switch (key) {
            case SPEAKER:
            case INDOOR_SPEAKER:
                cm.setAudioDevice(1);
                return;
            case CANCEL_SPEAKER:
            case INDOOR_CANCEL_SPEAKER:
                cm.setAudioDevice(3);
                return;
            case MUTE:
            case INDOOR_MUTE:
                cm.setMute(true);
                return;
            case UNMUTE:
            case INDOOR_UNMUTE:
                cm.setMute(false);
                return;
            default:
                break;
        }
        // Call keys do nothing when there is no call to act on.
        if (call == null) {
            return;
        }
        switch (key) {
            case END:
            case INDOOR_END:
                call.closeCall();
                break;
            case INDOOR_ANSWER:
                // The answer uses the incoming call's media type, so a video call is answered with
                // video.
                PhoneUtils.answerCall(call, call.getMediaType() == FvlCall.MediaType.VIDEO);
                break;
            case INDOOR_OPEN_DOOR:
                call.sendDTMF(DOOR_OPEN_DTMF);
                break;
            default:
                // Dial, transfer, forward, send, cancel and DTMF have no default.
                break;
        }
    }

    /**
     * The state is read from the platform, not from the views, so a toggle flipped by a click is
     * corrected to the real state.
     */
    private void syncToggles() {
        FvlCallManager cm = FvlCallManager.getInstance();
        if (mSpeakerView != null) {
            mSpeakerView.setChecked(cm.isSpeakerphoneOn());
        }
        if (mMuteView != null) {
            mMuteView.setChecked(cm.isMute());
        }
    }
}
