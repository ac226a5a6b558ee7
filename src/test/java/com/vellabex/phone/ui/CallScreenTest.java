/*
 * Opens CallScreen on a talking call 1001 while a second call 1002 rings, giving two pages in the
 * card pager. Page 0 is the talking call and page 1 the ringing one, which is the order openDtmf
 * relies on. select and openDtmf each run pending main-looper work after acting, so the screen has
 * settled before each assertion.
 */
package com.vellabex.phone.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.vellabex.R;
import com.vellabex.phone.CallCard;
import com.vellabex.phone.action.ActionToggleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import vellabex.api.call.FvlCall;

import static com.vellabex.phone.ui.PhoneTestSupport.click;
import static com.vellabex.phone.ui.PhoneTestSupport.cm;
import static com.vellabex.phone.ui.PhoneTestSupport.idle;
import static com.vellabex.phone.ui.PhoneTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CallScreen and DtmfViewHelper, with a talking call and a ringing one. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    private FvlCall mTalking;
    private FvlCall mRinging;
    private CallScreen mScreen;
    private ViewPager mPager;

    @Before
    public void setUp() {
        mTalking = PhoneTestSupport.talkingCall("1001");
        mRinging = cm().remoteIncomingCall("1002", 1, FvlCall.MediaType.AUDIO);
        assertEquals(FvlCall.State.RING, mRinging.getCallState());
        mScreen = Robolectric.buildActivity(CallScreen.class,
                PhoneTestSupport.callIntent(CallScreen.class, mTalking)).setup().get();
        mPager = (ViewPager) mScreen.findViewById(R.id.card_pager);
        idle();
    }

    private void select(int page) {
        mPager.setCurrentItem(page);
        idle();
    }

    /** Opens the DTMF pad with the key on the selected call's card. */
    private void openDtmf() {
        // Maps the selected page to its call by the setUp order, with 0 for talking and 1 for
        // ringing.
        FvlCall selected = mPager.getCurrentItem() == 0 ? mTalking : mRinging;
        // Cards are matched by the CallCard in their tag rather than by child index. Pager child
        // order need not follow page order.
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View card = mPager.getChildAt(i);
            if (((CallCard) card.getTag()).getCall() == selected) {
                card.findViewById(R.id.card_dtmf).performClick();
            }
        }
        idle();
    }

    private String dtmfInput() {
        return ((TextView) mScreen.findViewById(R.id.dtmf_pad).findViewById(R.id.input))
                .getText().toString();
    }

    @Test
    public void oneTabbedPagePerCallAndEndActsOnSelectedCall() {
        // Opened on its second page with the speaker on, the speaker key shows the handset it set.
        cm().setAudioDevice(1);
        ActivityController<CallScreen> second = Robolectric.buildActivity(CallScreen.class,
                PhoneTestSupport.callIntent(CallScreen.class, mRinging)).setup();
        assertFalse(((ActionToggleView) second.get().findViewById(R.id.action_speaker)).isChecked());
        // The second screen is destroyed so that only mScreen remains for the rest of the test.
        second.pause().stop().destroy();
        assertEquals(2, mPager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) mScreen.findViewById(R.id.card_tab_layout)).getTabCount());
        select(1);
        click(mScreen, R.id.action_speaker);
        // On page 1 the speaker key moves the call to audio device 1.
        assertEquals(1, cm().getAudioDevice());
        click(mScreen, R.id.action_mute);
        assertTrue(cm().isMute());
        // End acts on the selected ringing call only. The talking call stays, the pager drops to
        // one page and the screen remains open.
        click(mScreen, R.id.action_end);
        assertEquals(FvlCall.State.INVALID, mRinging.getCallState());
        assertEquals(FvlCall.State.TALKING, mTalking.getCallState());
        assertEquals(1, mPager.getAdapter().getCount());
        assertFalse(mScreen.isFinishing());

        cm().remoteHangup(mTalking);
        // Hanging up the last call finishes the screen.
        assertTrue(mScreen.isFinishing());
    }

    @Test
    public void dtmfKeysGoToSelectedCallAndDigitsStayPerCall() {
        openDtmf();
        // Keys typed while page 0 is selected go to the talking call as DTMF.
        type(mScreen, "12#");
        assertEquals("12#", mTalking.getSentDTMF());
        mScreen.onBackPressed();
        idle();
        select(1);
        openDtmf();
        // The ringing call's pad starts empty, because digits are not shared between calls.
        assertEquals("", dtmfInput());
        type(mScreen, "5");
        assertEquals("5", mRinging.getSentDTMF());
        mScreen.onBackPressed();
        select(0);
        openDtmf();
        // Returning to page 0 shows "12#" again, so each call keeps its own input.
        assertEquals("12#", dtmfInput());
    }

    @Test
    public void backHidesPadThenMovesTaskBack() {
        openDtmf();
        View pad = mScreen.findViewById(R.id.dtmf_pad);
        assertEquals(View.VISIBLE, pad.getVisibility());
        mScreen.onBackPressed();
        // Runs main-looper work scheduled up to one second ahead, which lets the pad finish hiding
        // before its visibility is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, pad.getVisibility());
        assertFalse(shadowOf(mScreen).isTaskMovedToBack());
        // With the pad already hidden, a second back moves the task to the back without finishing
        // the activity.
        mScreen.onBackPressed();
        assertTrue(shadowOf(mScreen).isTaskMovedToBack());
        assertFalse(mScreen.isFinishing());
    }
}
