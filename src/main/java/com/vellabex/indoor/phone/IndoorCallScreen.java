/*
 * Activity that shows one call. It reads the call from its intent and swaps in a button row that
 * matches the call state. It fills the name, number, photo, state and timer views, and hides the
 * info panel during video or IVR. New intents run the same path again through processIntent.
 * Call-profile and video-state callbacks from the call manager only refresh the video layout.
 * While the call rings, leaving the foreground posts a ring notification and returning cancels it.
 */
package com.vellabex.indoor.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellabex.indoor.R;
import com.vellabex.phone.ContactDisplayManager;
import com.vellabex.phone.PhoneBaseActivity;
import com.vellabex.phone.PhoneNotificationManager;
import com.vellabex.phone.PhoneScreenListener;
import com.vellabex.phone.PhoneScreenManager;
import com.vellabex.phone.action.ActionToggleView;
import com.vellabex.phone.action.ActionView;
import com.vellabex.phone.action.SoftKey;
import com.vellabex.phone.action.SoftKeyManager;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.phone.view.CallTimeView;
import com.vellabex.phone.view.VideoSurfaceView;
import com.vellabex.util.Logger;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;
import vellabex.api.call.FvlNumberProfile;

/**
 * Indoor Phone Call Screen
 */

public class IndoorCallScreen extends PhoneBaseActivity
        implements FvlCall.CallProfileListener, FvlCall.VideoStateListener {

    private static Logger sLog = Logger.get("CallScreen", 3);

    /**
     * The call on screen. It is null when the intent carried no call, and then updateCallButtons
     * finishes the activity.
     */
    private FvlCall mCall;
    private SoftKeyManager mSoftKeyManager;
    private ViewGroup mCallButtons;
    /**
     * Last known IVR flag of mCall, compared on each profile change. If a new intent carries no
     * call, the previous value stays.
     */
    private boolean mIsIVR;

    private VideoSurfaceView mLocalPreview;
    private VideoSurfaceView mRemotePreview;

    /**
     * Finishes this activity when the screen manager reports that the call screen is done. The
     * listener is removed in onDestroy.
     */
    private PhoneScreenListener mScreenListener = new PhoneScreenListener() {
        @Override
        public void onCallScreenFinish() {
            super.onCallScreenFinish();
            IndoorCallScreen.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_call_screen);
        PhoneScreenManager.getInstance(this).addPhoneScreenListener(mScreenListener);
        mLocalPreview = (VideoSurfaceView) findViewById(R.id.local_preview);
        mRemotePreview = (VideoSurfaceView) findViewById(R.id.remote_preview);
        // The remote surface is placed in the media overlay layer above the local preview's
        // surface. Both surfaces stay behind the window's own views.
        mLocalPreview.setZOrderOnTop(false);
        mRemotePreview.setZOrderMediaOverlay(true);
        mCallButtons = (ViewGroup) findViewById(R.id.call_buttons);
        // Must exist before processIntent, which gives it the call and binds the buttons to it.
        mSoftKeyManager = new SoftKeyManager(this, null);
        processIntent(getIntent());
        FvlCallManager.getInstance().addCallProfileListener(this);
        FvlCallManager.getInstance().addVideoStateListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // wake the screen and show over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        processIntent(intent);
    }

    /**
     * Entering the foreground while the call rings cancels the ring notification that onStop
     * posted. Calls in other states are left alone.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mCall != null && FvlCall.State.RING == mCall.getCallState()) {
            PhoneNotificationManager pnm = PhoneNotificationManager.getInstance(this);
            pnm.cancelRingCallNotification(mCall);
        }
    }

    /**
     * Leaving the foreground while the call still rings posts a ring notification for it, which
     * onStart cancels.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mCall != null && FvlCall.State.RING == mCall.getCallState()) {
            PhoneNotificationManager pnm = PhoneNotificationManager.getInstance(this);
            pnm.notifyRingCall(mCall);
        }
    }

    /**
     * Every call shown passes through here. The call becomes the manager's current call and is
     * given to both previews and the soft-key manager. Then the buttons, contact info and video
     * state are rebuilt. With no call, the button step finishes the activity, the contact step
     * does nothing, and video counts as not talking.
     */
    private void processIntent(Intent intent) {
        mCall = PhoneUtils.getCallFromIntent(intent);
        if (mCall != null) {
            FvlCallManager.getInstance().setCurrentCall(mCall);
            mLocalPreview.setCall(mCall);
            mRemotePreview.setCall(mCall);
            mSoftKeyManager.setCall(mCall);
            mIsIVR = mCall.isIVR();
        }
        updateCallButtons();
        updateContactInfo();
        updateVideoState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhoneScreenManager.getInstance(this).removePhoneScreenListener(mScreenListener);
        FvlCallManager.getInstance().removeCallProfileListener(this);
        FvlCallManager.getInstance().removeVideoStateListener(this);
    }

    /**
     * Keeps the speaker toggle's checked state in step with the call manager after the handset
     * goes off hook. Only some button layouts contain the toggle.
     */
    @Override
    protected void onHandsetOffHook() {
        super.onHandsetOffHook();
        ActionToggleView speaker = (ActionToggleView) findViewById(R.id.hand_free);
        if (speaker != null) {
            speaker.setChecked(FvlCallManager.getInstance().isSpeakerphoneOn());
        }
    }

    /**
     * Does the same speaker sync when the hands-free key is used.
     */
    @Override
    protected void onHandFree() {
        super.onHandFree();
        ActionToggleView speaker = (ActionToggleView) findViewById(R.id.hand_free);
        if (speaker != null) {
            speaker.setChecked(FvlCallManager.getInstance().isSpeakerphoneOn());
        }
    }


    // FvlCall.CallProfileListener
    @Override
    public void onCallProfileChanged(FvlCall call) {
        // Another call's profile leaves the shown call's flag as it is. The video layout is
        // refreshed only when the IVR flag actually flips.
        boolean isIVR = mCall == call ? call.isIVR() : mIsIVR;
        // Example: mIsIVR is false and an update for mCall reports true, so mIsIVR becomes true
        // and the info panel is hidden. A second identical update does nothing.
        if (isIVR != mIsIVR) {
            sLog.print("onCallProfileChanged isIVR=" + isIVR);
            mIsIVR = isIVR;
            updateVideoState();
        }
    }

    @Override
    public void onCallReceived(FvlCall call, FvlNumberProfile numberProfile) {

    }

    @Override
    public void onDTMFReceived(FvlCall call, int dtmf) {

    }


    // Video State
    @Override
    public void onVideoStateChanged(FvlCall call, FvlCall.VideoState preState, FvlCall.VideoState newState) {
        // Updates for other calls are ignored; the calls are compared by reference.
        if (mCall == call) {
            updateVideoState();
        }
    }

    /**
     * Chooses the button layout from the call state. Ringing gets the incoming buttons, trying or
     * alerting get the outgoing buttons, and talking or either hold state get the talking buttons.
     * Any other state, including INVALID when there is no call, finishes the activity and returns
     * without touching the views.
     */
    private void updateCallButtons() {
        FvlCall.State state = mCall != null ? mCall.getCallState() : FvlCall.State.INVALID;
        int buttonsLayout;
        switch (state) {
            case RING:
                buttonsLayout = R.layout.indoor_call_buttons_incoming;
                break;
            case ALERTING:
            case TRYING:
                buttonsLayout = R.layout.indoor_call_buttons_outgoing;
                break;
            case TALKING:
            case HOLDING:
            case HELD:
                buttonsLayout = R.layout.indoor_call_buttons_talking;
                break;
            default:
                finish();
                return;
        }
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with the container as parent for layout params but not attached, so the old row
        // can be cleared before the new one is added.
        View v = inflater.inflate(buttonsLayout, mCallButtons, false);
        mCallButtons.removeAllViews();
        mCallButtons.addView(v);
        // Each layout holds only some of these buttons, so every lookup is null-checked and only
        // the buttons present are bound to soft keys.
        ActionView openDoor = (ActionView) findViewById(R.id.open_door);
        if (openDoor != null) {
            openDoor.setSoftKey(mSoftKeyManager, SoftKey.INDOOR_OPEN_DOOR);
        }
        // Each toggle gets one soft key per state. While the toggle is on, its key cancels the
        // speaker; while it is off, its key turns the speaker on.
        ActionToggleView speaker = (ActionToggleView) findViewById(R.id.hand_free);
        if (speaker != null) {
            speaker.setSoftKeyOn(mSoftKeyManager, SoftKey.INDOOR_CANCEL_SPEAKER);
            speaker.setSoftKeyOff(mSoftKeyManager, SoftKey.INDOOR_SPEAKER);
            mSoftKeyManager.setupSpeaker(speaker);
        }
        ActionToggleView callMute = (ActionToggleView) findViewById(R.id.call_mute);
        if (callMute != null) {
            callMute.setSoftKeyOn(mSoftKeyManager, SoftKey.INDOOR_UNMUTE);
            callMute.setSoftKeyOff(mSoftKeyManager, SoftKey.INDOOR_MUTE);
            mSoftKeyManager.setupCallMute(callMute);
        }

        ActionView answerCall = (ActionView) findViewById(R.id.call_answer);
        if (answerCall != null) {
            answerCall.setSoftKey(mSoftKeyManager, SoftKey.INDOOR_ANSWER);
        }
        ActionView endCall = (ActionView) findViewById(R.id.off_hook);
        if (endCall != null) {
            endCall.setSoftKey(mSoftKeyManager, SoftKey.INDOOR_END);
        }
    }

    /**
     * Fills two sets of views through separate display holders: the name line with its state text
     * and timer, and a card with name, number and photo. Both holders get the wallpaper-photo and
     * hide-name-when-empty options. Nothing happens without a call.
     */
    private void updateContactInfo() {
        if (mCall != null) {
            TextView nameView = (TextView) findViewById(R.id.call_name);
            TextView stateView = (TextView) findViewById(R.id.call_state);
            CallTimeView timeView = (CallTimeView) findViewById(R.id.call_time);
            ContactDisplayManager displayManager = ContactDisplayManager.getInstance(this);
            ContactDisplayManager.ViewHolder holder = displayManager.displayHolder();
            holder.withNameTextView(nameView);
            holder.setWallPaperPhoto(true);
            holder.setHideNameWhenEmpty(true);
            displayManager.display(mCall, holder);
            if (stateView != null) {
                stateView.setText(PhoneUtils.getCallStateDescription(this, mCall));
            }
            if (timeView != null) {
                timeView.setCall(mCall);
                timeView.setTimeEnabled(true);
            }

            TextView cardNameView = (TextView) findViewById(R.id.call_card_name);
            TextView cardNumberView = (TextView) findViewById(R.id.call_card_number);
            ImageView cardPhotoView = (ImageView) findViewById(R.id.call_contact_photo);
            holder = displayManager.displayHolder();
            holder.withNameTextView(cardNameView);
            holder.withNumberTextView(cardNumberView);
            holder.withPhotoView(cardPhotoView);
            holder.setWallPaperPhoto(true);
            holder.setHideNameWhenEmpty(true);
            displayManager.display(mCall, holder);
        }
    }

    /**
     * The info panel is hidden when the call is IVR or its video is talking, and shown otherwise.
     * Without a call, video counts as not talking, so the panel shows unless the stored IVR flag
     * is set.
     */
    private void updateVideoState() {
        boolean isVideoTalking = mCall != null && FvlCall.VideoState.TALKING == mCall.getVideoState();
        sLog.print("updateVideoState mIsIVR=" + mIsIVR + ",isVideoTalking=" + isVideoTalking);
        View mCallInfoView = findViewById(R.id.call_info);
        if (mCallInfoView != null) {
            if (mIsIVR || isVideoTalking) {
                mCallInfoView.setVisibility(View.GONE);
            } else {
                mCallInfoView.setVisibility(View.VISIBLE);
            }
        }
    }
}
