/*
 * Full-screen answer screen for a ringing call taken from the launching intent. It builds a caller
 * card and a glow pad whose targets answer with audio or video, reject, or open a forward dialer.
 * Video targets appear only for video calls when the configured answer mode allows them. The ring
 * notification is cancelled while the screen is started and posted again when it stops. A screen
 * listener, registered in onCreate and removed in onDestroy, finishes the activity when the ring
 * screen for this call ends.
 */
package com.vellabex.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.vellabex.R;
import com.vellabex.phone.DroidRingCard;
import com.vellabex.phone.PhoneNotificationManager;
import com.vellabex.phone.PhoneScreenListener;
import com.vellabex.phone.PhoneScreenManager;
import com.vellabex.phone.ToneManager;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.phone.view.ring.GlowPadView;
import com.vellabex.util.Logger;

import vellabex.api.call.FvlCall;
import vellabex.api.config.FvlConfig;
import vellabex.api.config.FvlConfigManager;

public class IncomingActivity extends FragmentActivity implements GlowPadView.OnTriggerListener {
    private static Logger sLog = Logger.get("IncomingActivity", 3);

    private static final String TAG = "IncomingActivity";
    private GlowPadView mGlowPadView;
    private FvlCall mCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_incall);

        mGlowPadView = (GlowPadView) findViewById(R.id.glow_pad_view);
        mGlowPadView.setOnTriggerListener(this);
        mGlowPadView.setShowTargetsOnIdle(true);
        PhoneScreenManager screenManager=PhoneScreenManager.getInstance(this);
        screenManager.addPhoneScreenListener(mScreenListener);
        mCall = PhoneUtils.getCallFromIntent(getIntent());
        // Finishes at once unless the intent carries a call that is still ringing.
        if (mCall != null && mCall.getCallState() == FvlCall.State.RING) {
            setupCardContent();

            FvlCall.MediaType type = mCall.getMediaType();
            boolean video = type == FvlCall.MediaType.VIDEO;

            updateGlowPadResources(video);

            // If an outgoing call already exists, the screen does not stay: it shows a toast,
            // finishes, and leaves the ringing call to the notification.
            if (PhoneUtils.getOutgoingCall() != null) {
                Toast.makeText(this, R.string.call_notify_has_outgoing_call, Toast.LENGTH_SHORT).show();
                finish();
                PhoneNotificationManager pnm = PhoneNotificationManager.getInstance(this);
                pnm.notifyRingCall(mCall);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flags turn the screen on, keep it on, and show the window over the lock screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop: the ring notification is hidden while this screen is started and
        // posted again when it stops.
        PhoneNotificationManager pnm = PhoneNotificationManager.getInstance(this);
        pnm.cancelRingCallNotification(mCall);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PhoneNotificationManager pnm = PhoneNotificationManager.getInstance(this);
        pnm.notifyRingCall(mCall);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhoneScreenManager manager=PhoneScreenManager.getInstance(this);
        manager.removePhoneScreenListener(mScreenListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            // Volume keys go to ToneManager and are consumed, so the default volume handling does
            // not run.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                ToneManager tm = ToneManager.getInstance(this);
                tm.onVolumeKeyClicked();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void setupCardContent() {
        if (mCall == null) {
            sLog.warn("IncomingActivity mCall is null, setup card failed!");
            return;
        }

        // The card inflates its view into the card_content container and then binds the call to
        // that view.
        DroidRingCard card = new DroidRingCard(this, mCall);

        ViewGroup containerView = (ViewGroup) findViewById(R.id.card_content);
        View v = card.createView(containerView);
        containerView.addView(v);

        card.bindView(v);
    }

    private void updateGlowPadResources(boolean video) {
        // Video targets need both a video call and isSupportVideoAnswer; otherwise the audio
        // target set is used.
        if (video && isSupportVideoAnswer()) {
            mGlowPadView.setTargetResources(R.array.video_incoming_drawables);
            mGlowPadView.setDirectionDescriptionsResourceId(
                    R.array.video_incoming_direction_descriptions);
            mGlowPadView.setTargetDescriptionsResourceId(R.array.video_incoming_descriptions);
        } else {
            mGlowPadView.setTargetResources(R.array.audio_incoming_drawables);
            mGlowPadView.setDirectionDescriptionsResourceId(
                    R.array.audio_incoming_direction_descriptions);
            mGlowPadView.setTargetDescriptionsResourceId(R.array.audio_incoming_descriptions);
        }
    }

    /**
     * Implementation of GlowPadView.OnTriggerListener, called when the user
     * grabs the glowpad handle.
     */
    @Override
    public void onGrabbed(View v, int handle) {

    }

    /**
     * Implementation of GlowPadView.OnTriggerListener, called when the user
     * releases the glowpad handle.
     */
    @Override
    public void onReleased(View v, int handle) {
        mGlowPadView.ping();
    }

    /**
     * Implementation of GlowPadView.OnTriggerListener, called when the user
     * triggers a target.
     */
    @Override
    public void onTrigger(View v, int target) {
        // Targets are told apart by their drawable resource id, so the arrays chosen in
        // updateGlowPadResources decide which actions exist. An id matching none of these cases
        // does nothing.
        final int resId = mGlowPadView.getResourceIdForTarget(target);
        switch (resId) {
            case R.drawable.ic_action_transfer:
                Intent intent = TransferDialerActivity.createForwardIntent(this, mCall);
                startActivity(intent);
                break;
            case R.drawable.ic_call_video:
                PhoneUtils.answerCall(mCall, true);
                break;
            case R.drawable.ic_incoming_answer_audio:
                PhoneUtils.answerCall(mCall, false);
                break;
            case R.drawable.ic_incoming_reject:
                mCall.closeCall();
                break;
        }
    }

    /**
     * Implementation of GlowPadView.OnTriggerListener, called when the
     * animation reaches the final position of the AnimatorSet.
     */
    @Override
    public void onFinishFinalAnimation() {
    }

    /**
     * Invoked when the grabbed state changes from grabbed to normal
     * or normal to grabbed.
     */
    @Override
    public void onGrabbedStateChange(View v, int grabbedState) {
    }

    private PhoneScreenListener mScreenListener=new PhoneScreenListener(){
        @Override
        public void onRingScreenFinish(FvlCall call) {
            super.onRingScreenFinish(call);
            // Only the end of this activity's own call finishes it; the end of any other call is
            // ignored.
            if (call == mCall){
                finish();
            }
        }
    };

    /**
     * Video answering is allowed for any configured default answer mode other than 1.
     */
    private boolean isSupportVideoAnswer() {
        FvlConfigManager configManager = FvlConfigManager.getInstance();
        int defaultAnswerMode = configManager.getInt(FvlConfig.CallFeature.Global.KEY_DEFAULT_ANSWER_MODE);
        return defaultAnswerMode != 1;
    }
}
