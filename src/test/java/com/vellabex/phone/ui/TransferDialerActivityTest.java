/*
 * Robolectric tests of the transfer screen, opened for a talking call to 1001 while a second call
 * from 1002 exists. Picking the listed call transfers to it and ends both calls. A typed number
 * ends only the talking call. A recreated screen still transfers. A refused transfer shows a toast
 * and keeps the call talking. Cancel closes without touching the call.
 */
package com.vellabex.phone.ui;

import android.view.View;
import android.widget.ListView;

import com.vellabex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vellabex.api.call.FvlCall;

import static com.vellabex.phone.ui.PhoneTestSupport.click;
import static com.vellabex.phone.ui.PhoneTestSupport.cm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** TransferDialerActivity in TRANSFER mode (forward: IncomingActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class TransferDialerActivityTest {
    private FvlCall mTalking;
    private FvlCall mOther;
    private ActivityController<TransferDialerActivity> mController;
    private TransferDialerActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        mTalking = PhoneTestSupport.talkingCall("1001");
        mOther = cm().remoteIncomingCall("1002", 1, FvlCall.MediaType.AUDIO);
        // setup() takes the activity through create, start and resume, with the intent naming
        // mTalking as the call to transfer.
        mController = Robolectric.buildActivity(TransferDialerActivity.class,
                TransferDialerActivity.createTransferIntent(RuntimeEnvironment.getApplication(),
                        mTalking)).setup();
        mActivity = mController.get();
        mList = (ListView) mActivity.findViewById(android.R.id.list);
    }

    @Test
    public void listsOtherCallsAndTransfersToPickedCall() {
        // Two calls exist but one row is expected: the call being transferred is not offered as
        // its own target.
        assertEquals(1, mList.getAdapter().getCount());
        assertTrue(((String) mList.getAdapter().getItem(0)).startsWith("1002"));
        mList.performItemClick(null, 0, 0);
        // An attended transfer closes both calls, so both read INVALID.
        assertEquals(FvlCall.State.INVALID, mTalking.getCallState());
        assertEquals(FvlCall.State.INVALID, mOther.getCallState());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void transfersToTypedNumber() {
        // The line panel is hidden in transfer mode. The test asserts this before dialling.
        assertEquals(View.GONE, mActivity.findViewById(R.id.panel_line).getVisibility());
        PhoneTestSupport.type(mActivity, "2000");
        click(mActivity, R.id.button_transfer_call);
        assertEquals(FvlCall.State.INVALID, mTalking.getCallState());
        // A blind transfer to a typed number ends only the talking call, and the other call keeps
        // ringing.
        assertEquals(FvlCall.State.RING, mOther.getCallState());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsTransferMode() {
        // recreate() destroys and rebuilds the activity. The hidden panel and the working transfer
        // show that transfer mode survives it.
        mActivity = mController.recreate().get();
        assertEquals(View.GONE, mActivity.findViewById(R.id.panel_line).getVisibility());
        PhoneTestSupport.type(mActivity, "2000");
        click(mActivity, R.id.button_transfer_call);
        assertEquals(FvlCall.State.INVALID, mTalking.getCallState());
    }

    @Test
    public void refusedTransferToasts() {
        // The target call ends first, so the pick at position 0 points at a closed call and the
        // transfer is refused.
        cm().remoteHangup(mOther);
        mList.performItemClick(null, 0, 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.call_notify_xfer_failed),
                ShadowToast.getTextOfLatestToast());
        assertEquals(FvlCall.State.TALKING, mTalking.getCallState());
    }

    @Test
    public void cancelCloses() {
        click(mActivity, R.id.button_cancel_send);
        assertTrue(mActivity.isFinishing());
        assertEquals(FvlCall.State.TALKING, mTalking.getCallState());
    }
}
