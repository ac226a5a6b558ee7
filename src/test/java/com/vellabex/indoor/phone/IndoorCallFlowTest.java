/*
 * Drives whole calls through FvlCallManager's remote* methods and the indoor launcher, dialer and
 * call screens, then checks call states, visible buttons, audio mode, microphone mute, the
 * hands-free node, notifications and call-log rows. Calls start screens by intent; lastStarted
 * takes the newest started intent and empties the queue, and showCallScreen either builds the call
 * screen from it or passes it to the already open one through mScreen. key sends a key-down and
 * runs pending main-looper work, so each assertion sees the effects of the key. ShadowFileUtils
 * keeps the last value written to the hands-free node in a static field, which setUp clears before
 * every test.
 */
package com.vellabex.indoor.phone;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellabex.indoor.R;
import com.vellabex.indoor.launcher.IndoorLauncher;
import com.vellabex.phone.PhoneScreenManager;
import com.vellabex.phone.util.PhoneUtils;
import com.vellabex.phone.view.DialPad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;
import vellabex.api.storage.VellaBexCallLog;
import vellabex.api.util.FileUtils;

import static com.vellabex.phone.ui.PhoneTestSupport.click;
import static com.vellabex.phone.ui.PhoneTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls end to end on the indoor screens and the audio system behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IndoorCallFlowTest.ShadowFileUtils.class)
public class IndoorCallFlowTest {

    /** Records what FvlAudioSystem writes to the hands-free node (no sysfs here). */
    @Implements(FileUtils.class)
    public static class ShadowFileUtils {
        /**
         * Last value written to a path ending in "/handfree", or null if nothing has been written.
         * The field is static and outlives a test, so setUp resets it.
         */
        static String sHandfree;

        /**
         * Replaces the real file write for the whole run. Other paths are dropped without being
         * written, so only the hands-free value can be observed.
         */
        @Implementation
        protected static void stringToFile(String filename, String value) {
            // Matched by suffix, so any directory that ends in "/handfree" counts.
            if (filename.endsWith("/handfree")) {
                sHandfree = value;
            }
        }
    }

    private Application mApp;
    private FvlCallManager mCm;
    /**
     * Null until the first showCallScreen. Later calls reuse this controller through newIntent, so
     * a test that needs a fresh call screen clears it first, as the hands-free re-answer test
     * does.
     */
    private ActivityController<IndoorCallScreen> mScreen;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mCm = FvlCallManager.getInstance();
        // Clears the static so a value from an earlier test can't satisfy an assertion in this
        // one.
        ShadowFileUtils.sHandfree = null;
    }

    @Test
    public void incomingVideoCallRingsOnCallScreenWithRingNotificationWhileStopped() {
        // The name given here appears on both call_card_name and call_name. It also forms the
        // start of the notification text, "Front door 1001", which is the name, a space and then
        // the number.
        FvlCall call = mCm.remoteIncomingCall("1001", "Front door", 1, FvlCall.MediaType.VIDEO);
        assertEquals(FvlCall.State.RING, call.getCallState());
        IndoorCallScreen screen = showCallScreen();
        assertButtons(screen, R.id.call_answer, R.id.open_door, R.id.off_hook);
        assertEquals("1001", ((TextView) screen.findViewById(R.id.call_card_number)).getText().toString());
        assertEquals("Front door", ((TextView) screen.findViewById(R.id.call_card_name)).getText().toString());
        assertEquals("Front door", ((TextView) screen.findViewById(R.id.call_name)).getText().toString());

        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ring notification exists only while the screen is stopped. Pausing and stopping
        // gives one notification, and restarting and resuming removes it.
        mScreen.pause().stop();
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Front door 1001", shadowOf(nm.getActiveNotifications()[0].getNotification())
                .getContentText().toString());
        mScreen.restart().resume();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void answerShowsTalkingSetWhoseKeysReachTheCallAndAudio() {
        FvlCall call = mCm.remoteIncomingCall("1001", 1, FvlCall.MediaType.VIDEO);
        // The first showCallScreen builds the screen for the ringing call. Answering starts a new
        // call-screen intent, which the second showCallScreen passes to the same activity.
        showCallScreen().findViewById(R.id.call_answer).performClick();
        assertEquals(FvlCall.State.TALKING, call.getCallState());
        IndoorCallScreen screen = showCallScreen();
        assertButtons(screen, R.id.hand_free, R.id.call_mute, R.id.open_door, R.id.off_hook);

        // Talking routes the current device (hands-free) at once.
        AudioManager am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        // With audio device 1 the node holds "1", and with device 3 it holds "0", as the two
        // clicks below show.
        assertEquals("1", ShadowFileUtils.sHandfree);
        // The routing step writes at least one VERBOSE line under the FvlAudioSystem tag.
        assertTrue(ShadowLog.getLogsForTag("FvlAudioSystem").stream().anyMatch(l -> l.type == Log.VERBOSE));
        // The current drawable is captured before the click so that an identity check afterwards
        // proves the toggle changed its state.
        Drawable speakerOn = ((ImageView) screen.findViewById(R.id.hand_free)).getDrawable().getCurrent();
        click(screen, R.id.hand_free); // speaker is on by default: off
        assertEquals(3, mCm.getAudioDevice());
        assertEquals("0", ShadowFileUtils.sHandfree);
        assertNotSame(speakerOn, ((ImageView) screen.findViewById(R.id.hand_free)).getDrawable().getCurrent());
        click(screen, R.id.hand_free);
        assertEquals(1, mCm.getAudioDevice());
        assertEquals("1", ShadowFileUtils.sHandfree);
        Drawable unmuted = ((ImageView) screen.findViewById(R.id.call_mute)).getDrawable().getCurrent();
        click(screen, R.id.call_mute);
        assertTrue(am.isMicrophoneMute());
        assertNotSame(unmuted, ((ImageView) screen.findViewById(R.id.call_mute)).getDrawable().getCurrent());
        click(screen, R.id.call_mute);
        assertFalse(am.isMicrophoneMute());
        // The third click leaves the microphone muted before the call ends. The check after
        // off_hook therefore shows that closing the last call clears mute.
        click(screen, R.id.call_mute);
        click(screen, R.id.open_door);
        // Opening the door sends the single DTMF digit "#".
        assertEquals("#", call.getSentDTMF());

        click(screen, R.id.off_hook);
        assertEquals(FvlCall.State.INVALID, call.getCallState());
        assertTrue(screen.isFinishing());
        // Each row is "number:type:new". An incoming call that was answered and then ended here
        // leaves 1001, type 1 and new 0.
        assertEquals("1001:1:0", callLog());
        // The last call closed releases the audio path.
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertFalse(am.isMicrophoneMute());
    }

    @Test
    public void incomingRefusedWhileTwoCallsActiveAndTalkingCallClosesTheOthers() {
        FvlCall out = mCm.makeCall("2001", 1, FvlCall.MediaType.AUDIO);
        FvlCall first = mCm.remoteIncomingCall("1001", 1, FvlCall.MediaType.VIDEO);
        assertEquals(2, PhoneUtils.getActiveCallCount());
        FvlCall refused = mCm.remoteIncomingCall("1002", 1, FvlCall.MediaType.VIDEO);
        assertEquals(FvlCall.State.INVALID, refused.getCallState());
        assertEquals(2, mCm.getCalls().size());

        mCm.remoteAnswer(out);
        assertEquals(FvlCall.State.TALKING, out.getCallState());
        assertEquals(FvlCall.State.INVALID, first.getCallState());
        assertEquals(1, mCm.getCalls().size());
        // Only the closed incoming call has a row so far, 1001 with type 2 and new 1. The talking
        // outgoing call has not ended and so has no row.
        assertEquals("1001:2:1", callLog());
    }

    @Test
    public void hangupBeforeAnswerLeavesMissedRowAndEndingIsClosed() {
        FvlCall call = mCm.remoteIncomingCall("1001", 1, FvlCall.MediaType.VIDEO);
        IndoorCallScreen screen = showCallScreen();
        // The far side closes an ENDING call itself when no listener did: note the state the
        // screen manager leaves it in.
        final PhoneScreenManager psm = PhoneScreenManager.getInstance(mApp);
        // One-element array so the anonymous listener can write a result the test reads
        // afterwards.
        final FvlCall.State[] afterEnding = new FvlCall.State[1];
        mCm.setCallListener(new FvlCallManager.CallListener() {
            @Override
            public void onIncoming(FvlCall c) {
                psm.onIncoming(c);
            }

            @Override
            public void onRing(FvlCall c) {
                psm.onRing(c);
            }

            @Override
            public void onCallStateChanged(FvlCall c, FvlCall.State pre, FvlCall.State state) {
                psm.onCallStateChanged(c, pre, state);
                if (state == FvlCall.State.ENDING) {
                    afterEnding[0] = c.getCallState();
                }
            }
        });
        mCm.remoteHangup(call);
        // INVALID here shows that the screen manager had already closed the ENDING call inside its
        // handler.
        assertEquals(FvlCall.State.INVALID, afterEnding[0]);
        assertTrue(screen.isFinishing());
        // A call hung up before it was answered leaves 1001 with type 2 and new 1, which differs
        // from the 1:0 row of an answered incoming call.
        assertEquals("1001:2:1", callLog());
    }

    @Test
    public void launcherDialerPlacesCallThatFarSideAnswersAndHangsUp() {
        IndoorLauncher launcher = Robolectric.setupActivity(IndoorLauncher.class);
        // The launcher starts IndoorDialerScreen with an intent that carries a new PREDIAL call.
        launcher.onStartDialerApp(null);
        IndoorDialerScreen dialer = Robolectric.buildActivity(IndoorDialerScreen.class,
                lastStarted(IndoorDialerScreen.class)).setup().get();
        FvlCall call = PhoneUtils.getCallFromIntent(dialer.getIntent());
        assertEquals(FvlCall.State.PREDIAL, call.getCallState());

        ((DialPad) dialer.findViewById(R.id.dial_pad)).setInputNumber("1002");
        click(dialer, R.id.call);
        assertEquals(FvlCall.State.ALERTING, call.getCallState());
        assertEquals("1002", call.getNumberProfile().getDialedNumber());
        assertTrue(dialer.isFinishing());
        IndoorCallScreen screen = showCallScreen();
        // While ALERTING, open_door is absent. It appears only once the far side answers.
        assertButtons(screen, R.id.hand_free, R.id.call_mute, R.id.off_hook);

        mCm.remoteAnswer(call);
        assertButtons(showCallScreen(), R.id.hand_free, R.id.call_mute, R.id.open_door, R.id.off_hook);
        mCm.remoteHangup(call);
        assertTrue(screen.isFinishing());
        // An outgoing call that was answered and then hung up by the far side leaves 1002 with
        // type 3 and new 0.
        assertEquals("1002:3:0", callLog());
    }

    @Test
    public void emptyPadFillsLastOutgoingNumberAndSecondPressDials() {
        // A call placed and closed at once leaves an outgoing call-log row, and that row supplies
        // the "last outgoing number".
        mCm.makeCall("1002", 1, FvlCall.MediaType.AUDIO).closeCall();
        FvlCall call = PhoneUtils.createCall("", 1, FvlCall.State.PREDIAL);
        IndoorDialerScreen dialer = Robolectric.buildActivity(IndoorDialerScreen.class,
                IndoorDialerScreen.createDialIntent(mApp, call)).setup().get();
        // With an empty pad the first press only fills "1002" and does not dial, so the call stays
        // PREDIAL.
        click(dialer, R.id.call);
        assertEquals("1002", ((DialPad) dialer.findViewById(R.id.dial_pad)).getInputNumber());
        assertEquals(FvlCall.State.PREDIAL, call.getCallState());
        key(dialer, KeyEvent.KEYCODE_CALL); // lifting the handset dials what is on the pad
        assertEquals(FvlCall.State.ALERTING, call.getCallState());
        assertEquals("1002", call.getNumberProfile().getDialedNumber());
        // Dialing reuses the PREDIAL call from the intent, so exactly one call exists. The earlier
        // 1002 call is already closed.
        assertEquals(1, mCm.getCalls().size());
    }

    @Test
    public void offHookOnLauncherOpensDialerThatClosesDialingCallWhileDeviceIsOnHook() {
        IndoorLauncher launcher = Robolectric.setupActivity(IndoorLauncher.class);
        // Lifting the handset on the launcher switches to audio device 3 and starts the dialer
        // with a call already in DIALING.
        key(launcher, KeyEvent.KEYCODE_CALL);
        assertEquals(3, mCm.getAudioDevice());
        Intent intent = lastStarted(IndoorDialerScreen.class);
        FvlCall call = PhoneUtils.getCallFromIntent(intent);
        assertEquals(FvlCall.State.DIALING, call.getCallState());

        // No status file here: the device reads on hook, so the dialer drops the DIALING call.
        IndoorDialerScreen dialer = Robolectric.buildActivity(IndoorDialerScreen.class, intent).setup().get();
        assertTrue(dialer.isFinishing());
        assertEquals(FvlCall.State.INVALID, call.getCallState());
        // Dropping the call restores device 1.
        assertEquals(1, mCm.getAudioDevice());
        // The dropped DIALING call leaves no call-log row.
        assertEquals("", callLog());
    }

    @Test
    public void offHookAnswersRingingCallWithVideoAndOnHookDropsIt() {
        FvlCall call = mCm.remoteIncomingCall("1001", 1, FvlCall.MediaType.AUDIO);
        IndoorCallScreen screen = showCallScreen();
        // Going off hook answers the ringing AUDIO call as VIDEO and selects device 3.
        key(screen, KeyEvent.KEYCODE_CALL);
        assertEquals(FvlCall.State.TALKING, call.getCallState());
        assertEquals(FvlCall.MediaType.VIDEO, call.getMediaType());
        assertEquals(3, mCm.getAudioDevice());
        // showCallScreen first consumes the intent that the answer started, and the on-hook key
        // then goes to the current screen.
        key(showCallScreen(), KeyEvent.KEYCODE_ENDCALL);
        assertEquals(FvlCall.State.INVALID, call.getCallState());
        assertEquals(1, mCm.getAudioDevice());
        assertTrue(screen.isFinishing());
        assertEquals("1001:1:0", callLog());
        // Idle again: the audio path stays released; hands-free waits for the next call.
        AudioManager am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertFalse(am.isMicrophoneMute());
        assertEquals("0", ShadowFileUtils.sHandfree);
        // The old activity is finishing, so clearing mScreen makes the next showCallScreen build a
        // new one.
        mScreen = null;
        mCm.remoteIncomingCall("1002", 1, FvlCall.MediaType.AUDIO);
        click(showCallScreen(), R.id.call_answer);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertEquals("1", ShadowFileUtils.sHandfree);
    }

    @Test
    public void handsFreeKeyAnswersSwitchesDeviceAndDrops() {
        FvlCall call = mCm.remoteIncomingCall("1001", 1, FvlCall.MediaType.AUDIO);
        IndoorCallScreen screen = showCallScreen();
        // Device 3 is set before the key so that the answer visibly moves the call to device 1.
        mCm.setAudioDevice(3);
        key(screen, KeyEvent.KEYCODE_HEADSETHOOK); // answers on hands-free
        assertEquals(FvlCall.State.TALKING, call.getCallState());
        assertEquals(1, mCm.getAudioDevice());
        screen = showCallScreen();
        key(screen, KeyEvent.KEYCODE_CALL); // handset lifted while talking
        assertEquals(3, mCm.getAudioDevice());
        key(screen, KeyEvent.KEYCODE_HEADSETHOOK); // to hands-free
        assertEquals(1, mCm.getAudioDevice());
        // The hand_free toggle is checked while device 1 is in use.
        assertTrue(((com.vellabex.phone.action.ActionToggleView) screen.findViewById(R.id.hand_free)).isChecked());
        key(screen, KeyEvent.KEYCODE_HEADSETHOOK); // back to the lifted handset
        assertEquals(3, mCm.getAudioDevice());
        key(screen, KeyEvent.KEYCODE_ENDCALL); // on hook: drops, hands-free again
        assertEquals(FvlCall.State.INVALID, call.getCallState());

        FvlCall talking = mCm.remoteIncomingCall("1003", 1, FvlCall.MediaType.AUDIO);
        // A second call is put into TALKING through the API, without any screen update, and
        // HEADSETHOOK still drops it.
        talking.answerCall(FvlCall.MediaType.AUDIO);
        key(screen, KeyEvent.KEYCODE_HEADSETHOOK); // hands-free, on hook: drops
        assertEquals(FvlCall.State.INVALID, talking.getCallState());
        // With no call left, the same key starts the dialer with a new DIALING call.
        key(screen, KeyEvent.KEYCODE_HEADSETHOOK); // no call: dialer with a DIALING call
        Intent intent = lastStarted(IndoorDialerScreen.class);
        FvlCall dialing = PhoneUtils.getCallFromIntent(intent);
        assertEquals(FvlCall.State.DIALING, dialing.getCallState());
        IndoorDialerScreen dialer = Robolectric.buildActivity(IndoorDialerScreen.class, intent).setup().get();
        // A second HEADSETHOOK with nothing typed closes the DIALING call and the dialer, which
        // leaves the call list empty.
        key(dialer, KeyEvent.KEYCODE_HEADSETHOOK); // again, nothing typed: closes it
        assertTrue(dialer.isFinishing());
        assertTrue(mCm.getCalls().isEmpty());
    }

    @Test
    public void ivrOrVideoTalkingHidesCallInfo() {
        FvlCall call = mCm.remoteIncomingCall("1001", 1, FvlCall.MediaType.AUDIO);
        showCallScreen();
        call.answerCall(FvlCall.MediaType.AUDIO);
        // The same view is kept across every remote change. The visibility flips therefore show
        // that the open screen updates in place for IVR and for video talking.
        View info = showCallScreen().findViewById(R.id.call_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        mCm.remoteSetIvr(call, true);
        assertEquals(View.GONE, info.getVisibility());
        mCm.remoteSetIvr(call, false);
        assertEquals(View.VISIBLE, info.getVisibility());
        mCm.remoteVideoState(call, FvlCall.VideoState.TALKING);
        assertEquals(View.GONE, info.getVisibility());
        mCm.remoteVideoState(call, FvlCall.VideoState.NONE);
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    /** The newest screen started so far (older ones dropped); it must be of the given class. */
    private Intent lastStarted(Class<? extends Activity> cls) {
        Intent last = shadowOf(mApp).getNextStartedActivity(); // the most recent one
        // Discards all remaining started intents, so the next lookup sees only screens started
        // after this point.
        shadowOf(mApp).clearNextStartedActivities();
        assertNotNull("no screen started", last);
        // Fails the test if the newest screen is not of the expected class.
        assertEquals(cls.getName(), last.getComponent().getClassName());
        return last;
    }

    /** Opens IndoorCallScreen for the newest call-screen intent, or hands it to the open one. */
    private IndoorCallScreen showCallScreen() {
        Intent intent = lastStarted(IndoorCallScreen.class);
        // The first use creates, starts and resumes the screen. Later uses deliver the intent to
        // the same activity.
        if (mScreen == null) {
            mScreen = Robolectric.buildActivity(IndoorCallScreen.class, intent).setup();
        } else {
            mScreen.newIntent(intent);
        }
        // Runs the main-looper work the intent posted, so the returned screen already shows the
        // new call state.
        idle();
        return mScreen.get();
    }

    /**
     * Each of the five call-screen buttons must exist exactly when it is listed. Ids outside those
     * five are ignored, and the failure message is the button's resource entry name.
     */
    private static void assertButtons(Activity a, int... ids) {
        int[] all = {R.id.call_answer, R.id.hand_free, R.id.call_mute, R.id.open_door, R.id.off_hook};
        for (int id : all) {
            boolean wanted = false;
            for (int w : ids) {
                // Membership is OR-ed over the list, so listing an id twice has no effect.
                wanted |= w == id;
            }
            View v = a.findViewById(id);
            if (wanted) {
                assertNotNull(a.getResources().getResourceEntryName(id), v);
            } else {
                assertNull(a.getResources().getResourceEntryName(id), v);
            }
        }
    }

    private static void key(Activity a, int keyCode) {
        // Only a key-down is sent, straight to the activity's onKeyDown, with no key-up and no
        // dispatch through the view tree.
        a.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    /** The call log as "number:type:new" rows, oldest first, joined by ';'. */
    private String callLog() {
        StringBuilder sb = new StringBuilder();
        // Rows are sorted by _id so that the earliest rows come first, and try-with-resources
        // closes the cursor. With no rows the result is "".
        try (Cursor c = mApp.getContentResolver().query(VellaBexCallLog.CONTENT_URI,
                new String[]{"number", "type", "new"}, null, null, "_id")) {
            while (c.moveToNext()) {
                // A separator goes in only once text exists. Every row is non-empty, so ';'
                // appears only between rows.
                sb.append(sb.length() > 0 ? ";" : "").append(c.getString(0)).append(':')
                        .append(c.getInt(1)).append(':').append(c.getInt(2));
            }
        }
        return sb.toString();
    }
}
