package com.vellabex.phone.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.vellabex.R;
import com.vellabex.phone.NetWorkSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vellabex.api.account.FvlAccountManager;
import vellabex.api.call.FvlCall;

import static com.vellabex.phone.ui.PhoneTestSupport.click;
import static com.vellabex.phone.ui.PhoneTestSupport.cm;
import static com.vellabex.phone.ui.PhoneTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DialerActivity + DialerFragment. */
@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {
    private Application mApp;
    private DialerActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PhoneTestSupport.grantMainPermissions();
        FvlAccountManager.getInstance().registerLine(2);
        mActivity = Robolectric.buildActivity(DialerActivity.class).setup().get();
        ((ViewGroup) mActivity.findViewById(R.id.panel_line)).getChildAt(1).performClick();
    }

    private String input() {
        return ((TextView) mActivity.findViewById(R.id.input)).getText().toString();
    }

    @Test
    public void audioDialCallsOnChosenLineAndCloses() {
        type(mActivity, "1003");
        click(mActivity, R.id.button_audio_call);
        assertEquals(1, cm().getCalls().size());
        FvlCall call = cm().getCalls().get(0);
        assertEquals("1003", call.getNumberProfile().getDialedNumber());
        assertEquals(2, call.getNumberProfile().getLine());
        assertEquals(FvlCall.MediaType.AUDIO, call.getMediaType());
        // A successful dial clears the pad and finishes the activity.
        assertEquals("", input());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void dialIntentFillsNumberAndLine() {
        // The URI "sip:2005#3" fills 2005 into the pad and checks the third line child instead of
        // the second one that setUp picked.
        Intent dial = new Intent("com.vellabex.phone.action.DIAL", Uri.parse("sip:2005#3"));
        // Resolving the component ties the intent to the activity declared for this DIAL action.
        dial.setComponent(dial.resolveActivity(mApp.getPackageManager()));
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class, dial).setup().get();
        assertEquals("2005", ((TextView) activity.findViewById(R.id.input)).getText().toString());
        ViewGroup lines = (ViewGroup) activity.findViewById(R.id.panel_line);
        assertTrue(((Checkable) lines.getChildAt(2)).isChecked());
        assertFalse(((Checkable) lines.getChildAt(1)).isChecked());
    }

    @Test
    public void unregisteredLineToastsAndDoesNotCall() {
        ((ViewGroup) mActivity.findViewById(R.id.panel_line)).getChildAt(2).performClick();
        type(mActivity, "1003");
        click(mActivity, R.id.button_audio_call);
        assertTrue(cm().getCalls().isEmpty());
        assertEquals(mApp.getString(R.string.call_notify_line_unavailable),
                ShadowToast.getTextOfLatestToast());
        // Nothing is dialed, and the typed number stays in the pad.
        assertEquals("1003", input());
    }

    @Test
    public void noNetworkOpensNetworkSelection() {
        ConnectivityManager connectivity =
                (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dial press creates no call and opens
        // NetWorkSelectionActivity instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(mActivity, "1003");
        click(mActivity, R.id.button_audio_call);
        assertTrue(cm().getCalls().isEmpty());
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(NetWorkSelectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyPadFillsLastOutgoingNumberThenListAndAddContact() throws Exception {
        // A call placed and closed at once leaves the outgoing row that the empty pad fills from.
        cm().makeCall("1005", 1, FvlCall.MediaType.AUDIO).closeCall();
        assertEquals(View.GONE, mActivity.findViewById(R.id.add_contact).getVisibility());
        click(mActivity, R.id.button_audio_call);
        assertEquals("1005", input());
        assertTrue(cm().getCalls().isEmpty());
        // add_contact is hidden while the pad is empty and becomes visible once the pad holds a
        // number.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.add_contact).getVisibility());

        click(mActivity, R.id.dial_key_delete);
        // The list loads asynchronously, so the test waits for loaders before counting rows. After
        // one delete it shows the single row 1005.
        PhoneTestSupport.waitForLoaders();
        ListView list = (ListView) mActivity.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1005", list.getAdapter().getItem(0));
        type(mActivity, "9");
        PhoneTestSupport.waitForLoaders();
        // Typing 9 leaves no matching row.
        assertEquals(0, list.getAdapter().getCount());
    }
}
