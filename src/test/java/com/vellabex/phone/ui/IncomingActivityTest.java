/*
 * Opens IncomingActivity for a ringing video call from 1001, which setUp creates. Each test
 * triggers a GlowPadView target by its drawable and checks the call's state, its media type and
 * whether the activity finishes. ShadowPlayingTone is installed only for the volume-key test,
 * where it reports the tone that is playing.
 */
package com.vellabex.phone.ui;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.view.KeyEvent;

import com.vellabex.R;
import com.vellabex.phone.view.ring.GlowPadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import vellabex.api.call.FvlCall;
import vellabex.api.config.FvlConfig;
import vellabex.api.config.FvlConfigManager;

import static com.vellabex.phone.ui.PhoneTestSupport.cm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IncomingActivity, and the forward mode of TransferDialerActivity reached from it. */
@RunWith(RobolectricTestRunner.class)
public class IncomingActivityTest {

    /** The tone a ToneGenerator plays now, -1 when stopped (ShadowToneGenerator sees no stops). */
    @Implements(ToneGenerator.class)
    public static class ShadowPlayingTone {
        /**
         * Starts at -1, which means no tone. It is static, and only the one test that installs
         * this shadow reads it.
         */
        static int sTone = -1;

        @Implementation
        protected boolean startTone(int tone, int durationMs) {
            sTone = tone;
            return true;
        }

        @Implementation
        protected void stopTone() {
            sTone = -1;
        }
    }

    private Application mApp;
    private FvlCall mCall;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mCall = cm().remoteIncomingCall("1001", 1, FvlCall.MediaType.VIDEO);
    }

    private IncomingActivity open() {
        return Robolectric.buildActivity(IncomingActivity.class,
                PhoneTestSupport.callIntent(IncomingActivity.class, mCall)).setup().get();
    }

    private static GlowPadView pad(IncomingActivity activity) {
        return (GlowPadView) activity.findViewById(R.id.glow_pad_view);
    }

    /** Triggers the target showing the given drawable. */
    private void trigger(IncomingActivity activity, int drawable) {
        GlowPadView pad = pad(activity);
        for (int i = 0; i < pad.getChildCount(); i++) {
            // The target index i is compared with child i. An AssertionError follows if no target
            // uses the drawable.
            if (pad.getResourceIdForTarget(i) == drawable) {
                pad.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no target " + drawable);
    }

    @Test
    public void videoAnswerTargetAnswersWithVideoAndCloses() {
        IncomingActivity activity = open();
        // The default answer mode shows four targets, and answer mode 1 shows three with audio
        // answer first.
        assertEquals(4, pad(activity).getChildCount());
        trigger(activity, R.drawable.ic_call_video);
        assertEquals(FvlCall.State.TALKING, mCall.getCallState());
        assertEquals(FvlCall.MediaType.VIDEO, mCall.getMediaType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answerModeOneGivesAudioTargets() {
        FvlConfigManager.getInstance().setInt(FvlConfig.CallFeature.Global.KEY_DEFAULT_ANSWER_MODE, 1);
        IncomingActivity activity = open();
        assertEquals(3, pad(activity).getChildCount());
        assertEquals(R.drawable.ic_incoming_answer_audio, pad(activity).getResourceIdForTarget(0));
        trigger(activity, R.drawable.ic_incoming_answer_audio);
        assertEquals(FvlCall.MediaType.AUDIO, mCall.getMediaType());
        assertEquals(FvlCall.State.TALKING, mCall.getCallState());
    }

    @Test
    public void rejectClosesTheCall() {
        IncomingActivity activity = open();
        trigger(activity, R.drawable.ic_incoming_reject);
        assertEquals(FvlCall.State.INVALID, mCall.getCallState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forwardTargetOpensForwardDialerThatForwards() {
        IncomingActivity activity = open();
        trigger(activity, R.drawable.ic_action_transfer);
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferDialerActivity.class.getName(), forward.getComponent().getClassName());
        TransferDialerActivity cancelled =
                Robolectric.buildActivity(TransferDialerActivity.class, forward).setup().get();
        // Cancelling the forward dialer finishes it and leaves the call ringing.
        PhoneTestSupport.click(cancelled, R.id.button_cancel_cancel);
        assertTrue(cancelled.isFinishing());
        assertEquals(FvlCall.State.RING, mCall.getCallState());
        TransferDialerActivity dialer =
                Robolectric.buildActivity(TransferDialerActivity.class, forward).setup().get();
        PhoneTestSupport.type(dialer, "3000");
        PhoneTestSupport.click(dialer, R.id.button_transfer_call);
        assertEquals(FvlCall.State.INVALID, mCall.getCallState());
        assertTrue(dialer.isFinishing());
    }

    @Test
    public void outgoingCallPresentFallsBackToNotification() {
        // The setUp call is closed and an outgoing call is placed, so the new incoming call
        // arrives while an outgoing call exists.
        mCall.closeCall();
        cm().makeCall("1002", 1, FvlCall.MediaType.AUDIO);
        mCall = cm().remoteIncomingCall("1001", 1, FvlCall.MediaType.VIDEO);
        IncomingActivity activity = Robolectric.buildActivity(IncomingActivity.class,
                PhoneTestSupport.callIntent(IncomingActivity.class, mCall)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(mApp.getString(R.string.call_notify_has_outgoing_call),
                ShadowToast.getTextOfLatestToast());
        NotificationManager nm =
                (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    @Config(shadows = ShadowPlayingTone.class)
    public void volumeKeySilencesRinging() {
        IncomingActivity activity = open();
        assertEquals(ToneGenerator.TONE_SUP_RINGTONE, ShadowPlayingTone.sTone);
        // Volume down is consumed (true), stops the ringtone and leaves the call in RING.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(-1, ShadowPlayingTone.sTone);
        assertEquals(FvlCall.State.RING, mCall.getCallState());
    }
}
