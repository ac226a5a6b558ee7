/*
 * Adapts the phone screen manager to the indoor unit: it limits concurrent calls, tracks the
 * ringing, talking and outgoing call from state changes, and turns handset and hands-free key
 * events into audio routing, answering, dropping calls or opening screens. Calls and rings open
 * IndoorCallScreen, dialing opens IndoorDialerScreen, and transfer and new-call screens return
 * null. The off-hook flag is set only by the two hook callbacks, and onHandFree combines it with
 * the current audio device and the tracked calls to pick one action.
 */
package com.vellabex.indoor.phone;

import android.content.Context;
import android.content.Intent;

import com.vellabex.phone.PhoneScreenManager;
import com.vellabex.phone.util.PhoneUtils;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;

/**
 * Porting for Indoor
 */
public class IndoorScreenManager extends PhoneScreenManager {

    /**
     * Reported by isHandsetOffHook and changed only in onHandsetOffHook and onHandsetOnHook.
     */
    private boolean mHandsetOffHook;

    /**
     * Set in onRing and cleared once this call reaches any state other than RING.
     */
    private FvlCall mRingCall;
    private FvlCall mTalkingCall;
    private FvlCall mOutgoingCall;

    protected IndoorScreenManager(Context context) {
        super(context);
    }

    public static IndoorScreenManager create(Context context) {
        // Keeps the application context, which is why every intent started from here carries
        // NEW_TASK.
        return new IndoorScreenManager(context.getApplicationContext());
    }

    @Override
    public void onIncoming(FvlCall call) {
        // With more than one active call the new call is closed and never reaches
        // super.onIncoming; otherwise it is handled normally.
        if (PhoneUtils.getActiveCallCount() > 1) {
            sLog.print("onIncoming has call now, close!");
            call.closeCall();
        } else {
            super.onIncoming(call);
        }
    }

    @Override
    public void onRing(FvlCall ringCall) {
        super.onRing(ringCall);
        mRingCall = ringCall;
    }

    @Override
    public void onCallStateChanged(FvlCall call,
                                   FvlCall.State preState, FvlCall.State state) {
        super.onCallStateChanged(call, preState, state);
        if (FvlCall.State.ENDING == state) {
            call.closeCall();
        }

        // Once a call starts talking, every other active call is closed and only this one is kept.
        if (FvlCall.State.TALKING == state && PhoneUtils.getActiveCallCount() > 1) {
            // Multiple calls, keep only the call that started talking.
            sLog.print("onCallStateChanged closeCall because call count is " +
                    PhoneUtils.getActiveCallCount());
            PhoneUtils.closeOtherCalls(call);
        }

        if (FvlCall.State.RING != state && call == mRingCall) {
            mRingCall = null;
        }

        // The talking and outgoing refs update in the same pass, so a call going from ALERTING to
        // TALKING moves from mOutgoingCall to mTalkingCall.
        if (FvlCall.State.TALKING == state) {
            mTalkingCall = call;
        } else if (mTalkingCall == call) {
            mTalkingCall = null;
        }

        // Both TRYING and ALERTING count as outgoing; any later state of the same call clears the
        // ref.
        if (FvlCall.State.TRYING == state || FvlCall.State.ALERTING == state) {
            mOutgoingCall = call;
        } else if (mOutgoingCall == call) {
            mOutgoingCall = null;
        }
    }

    @Override
    public Intent getCallScreenIntent(FvlCall call) {
        Intent intent = new Intent(mContext, IndoorCallScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PhoneUtils.setCallToIntent(intent, call);
        return intent;
    }

    @Override
    public Intent getRingScreenIntent(FvlCall call) {
        // Ringing uses the same activity as an established call.
        Intent intent = new Intent(mContext, IndoorCallScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PhoneUtils.setCallToIntent(intent, call);
        return intent;
    }

    @Override
    public Intent getDialScreenIntent(FvlCall call) {
        return IndoorDialerScreen.createDialIntent(mContext, call);
    }

    @Override
    public Intent getTransferScreenIntent(FvlCall call) {
        // Transfer is not supported.
        return null;
    }

    @Override
    public Intent getNewCallScreenIntent(FvlCall call) {
        // New call is not supported.
        return null;
    }

    @Override
    public boolean shouldHandFreeInVideoTalking() {
        return false;
    }

    @Override
    public boolean isHandsetOffHook() {
        return mHandsetOffHook;
    }

    @Override
    public void onHandsetOffHook() {
        // With a ringing call, lifting the handset answers it as video; with no active call it
        // opens the dialer with a new empty DIALING call; with other calls only the audio moves to
        // the handset.
        mHandsetOffHook = true;

        sLog.print("onHandsetOffHook setAudioDevice HANDSET");
        FvlCallManager.getInstance().setAudioDevice(3);

        if (mRingCall != null) {
            mRingCall.answerCall(FvlCall.MediaType.VIDEO);
        } else if (PhoneUtils.getActiveCallCount() == 0){
            mContext.startActivity(getDialScreenIntent(
                    PhoneUtils.createCall("", 1, FvlCall.State.DIALING)
            ));
        }
    }

    @Override
    public void onHandsetOnHook() {
        mHandsetOffHook = false;

        FvlCallManager cm = FvlCallManager.getInstance();
        int audioDevice = cm.getAudioDevice();

        sLog.print("onHandsetOnHook audioDevice=" + audioDevice);

        // Audio device 3 is the handset, 1 is handfree.
        if (audioDevice == 3) {
            // The talking call takes priority, so at most one call is closed.
            if (mTalkingCall != null) {
                // Drop talking or outgoing call
                mTalkingCall.closeCall();
            } else if (mOutgoingCall != null) {
                mOutgoingCall.closeCall();
            }

            sLog.print("onHandsetOnHook setAudioDevice HANDFREE");
            cm.setAudioDevice(1);
        }
    }

    @Override
    public void onHandFree() {
        FvlCallManager cm = FvlCallManager.getInstance();
        int audioDevice = cm.getAudioDevice();

        // Checked in order: a ringing call is answered on hands-free; otherwise audio not on
        // hands-free moves there; otherwise an off-hook handset takes audio back. Example: handset
        // up with audio on 3, one press gives 1 and the next gives 3 again.
        if (mRingCall != null) {
            sLog.print("onHandFree 1 setAudioDevice HANDFREE");
            // Answer the incoming call
            cm.setAudioDevice(1);
            mRingCall.answerCall(FvlCall.MediaType.VIDEO);

        } else if (audioDevice != 1) {
            // [1] Turn on to use handfree device
            sLog.print("onHandFree 2 setAudioDevice HANDFREE");
            cm.setAudioDevice(1);

        } else if (mHandsetOffHook) {
            // [2] Switch back to the handset while it is off hook.
            sLog.print("onHandFree 3 setAudioDevice HANDSET");
            cm.setAudioDevice(3);

        } else {
            // [3] Turn off to drop call on handfree device
            // Outgoing, incoming, dialing, or talking
            if (mTalkingCall != null) {
                // Drop talking or outgoing call
                mTalkingCall.closeCall();
            }   else if (mOutgoingCall != null) {
                mOutgoingCall.closeCall();
            } else {
                // Open the dialer screen or show the ongoing call
                int callCount = PhoneUtils.getActiveCallCount();
                // With no active call the dialer opens; with calls but the call screen not in
                // front, the current call's screen is brought up.
                if (callCount == 0) {
                    // No call
                    mContext.startActivity(getDialScreenIntent(
                            PhoneUtils.createCall("", 1, FvlCall.State.DIALING)
                    ));

                } else if (callCount > 0 && !isCallScreenForeground()) {
                    mContext.startActivity(getCallScreenIntent(PhoneUtils.getCurrentCall()));
                }
            }
        }
    }

    @Override
    public boolean isDialerForeground() {
        // Reads the superclass's mForegroundScreen; instanceof is false when it is null.
        return mForegroundScreen instanceof IndoorDialerScreen;
    }

    @Override
    public boolean isCallScreenForeground() {
        return mForegroundScreen instanceof IndoorCallScreen;
    }
}
