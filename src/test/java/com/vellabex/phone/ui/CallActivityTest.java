/*
 * Starts CallActivity with a call intent built by CallUtil and checks that it finishes after
 * placing exactly one call. A line of 0 becomes -1 for an ordinary number but stays 0 for a number
 * given as an IPv4 address.
 */
package com.vellabex.phone.ui;

import com.android.contacts.common.CallUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vellabex.api.call.FvlCall;

import static com.vellabex.phone.ui.PhoneTestSupport.cm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** CallActivity places the call of its URI and finishes. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    /**
     * Returns the only call in the list, after asserting that the activity is finishing and that
     * exactly one call exists.
     */
    private FvlCall place(String number, int line, boolean video) {
        CallActivity activity = Robolectric.buildActivity(CallActivity.class,
                CallUtil.getCallIntent(number, line, video)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(1, cm().getCalls().size());
        return cm().getCalls().get(0);
    }

    @Test
    public void lineZeroBecomesDefaultLine() {
        FvlCall call = place("1003", 0, false);
        assertEquals("1003", call.getNumberProfile().getDialedNumber());
        assertEquals(-1, call.getNumberProfile().getLine());
        assertEquals(FvlCall.State.ALERTING, call.getCallState());
        assertEquals(FvlCall.MediaType.AUDIO, call.getMediaType());
    }

    @Test
    public void p2pNumberKeepsLineZero() {
        assertEquals(0, place("127.0.0.1", 0, false).getNumberProfile().getLine());
    }
}
