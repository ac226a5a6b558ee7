/*
 * Tests the settings screens that the indoor app routes by intent action. Management numbers typed
 * in become video BLF DSS keys that the launcher's cards call, an empty key number opens the
 * management settings instead, and protected actions ask for the admin password first. open()
 * builds SettingsActivity for PREFIX plus an action, shown() returns the fragment it displays, and
 * type() and typeNumber() fill in and confirm a text dialog.
 */
package com.vellabex.indoor;

import static com.vellabex.phone.ui.PhoneTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.EditText;

import com.vellabex.indoor.launcher.IndoorLauncher;
import com.vellabex.phone.ui.CallActivity;
import com.vellabex.phone.util.CallUriUtils;
import com.vellabex.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;
import vellabex.api.config.FvlConfigManager;
import vellabex.api.dsskey.FvlDSSBlfKey;
import vellabex.api.dsskey.FvlDSSKeyManager;

/** Management numbers, DSS key calls, settings routing and the admin password. */
@RunWith(RobolectricTestRunner.class)
public class IndoorSettingsTest {

    private static final String PREFIX = "com.vellabex.settings.action.";
    private final IndoorApplication mApp = (IndoorApplication) RuntimeEnvironment.getApplication();

    private SettingsActivity open(String action) {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(PREFIX + action)).setup().get();
    }

    /**
     * Null while the password dialog is up or after the password was refused, as the tests below
     * check.
     */
    private static Fragment shown(SettingsActivity a) {
        return a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Writes into the dialog's android.R.id.edit field and presses the positive button; this
     * confirms both the preference edit dialogs and the password dialog.
     */
    private static void type(Dialog d, String text) {
        ((EditText) d.findViewById(android.R.id.edit)).setText(text);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void typeNumber(PreferenceFragmentCompat f, String key, String number) {
        f.findPreference(key).performClick();
        // The preference's dialog is shown through a fragment transaction, which runs when the
        // main looper is idled, so the lookup below can find it.
        idle();
        DialogFragment d = (DialogFragment) f.getFragmentManager()
                .findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG");
        type(d.getDialog(), number);
    }

    @Test
    public void managementNumbersBecomeVideoBlfKeysTheLauncherCalls() {
        SettingsActivity settings = open("INDOOR_MANAGEMENT");
        assertEquals("Management numbers", settings.getTitle().toString());
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) shown(settings);
        typeNumber(f, "indoor_management", "2001");
        typeNumber(f, "indoor_security_guard", "2002");
        for (int i = 1; i <= 2; i++) {
            FvlDSSBlfKey key = (FvlDSSBlfKey) FvlDSSKeyManager.getInstance().getDSSKey(i);
            assertEquals("200" + i, key.getNumber());
            assertEquals(1, key.getLine());
            assertEquals(FvlCall.MediaType.VIDEO.value(), key.getMedia());
        }

        IndoorLauncher launcher = Robolectric.buildActivity(IndoorLauncher.class).setup().get();
        // The security card calls 2002; only the number in its data URI is checked.
        assertEquals("2002", CallUriUtils.getNumberFromUri(
                IndoorLauncherTest.click(launcher, R.id.launch_security).getData()));
        Intent management = IndoorLauncherTest.click(launcher, R.id.launch_management);
        assertEquals("com.vellabex.phone.action.CALL", management.getAction());
        assertEquals("2001", CallUriUtils.getNumberFromUri(management.getData()));
        assertEquals(1, CallUriUtils.getLineFromUri(management.getData()));
        // The call intent carries the number and line in its URI and the video flag as an extra.
        assertTrue(management.getBooleanExtra("isVideo", false));

        // Starting CallActivity with that intent places the call, which becomes the first in the
        // call manager with the same number, line and video media.
        Robolectric.buildActivity(CallActivity.class, management).setup();
        FvlCall call = FvlCallManager.getInstance().getCalls().get(0);
        assertEquals("2001", call.getNumberProfile().getDialedNumber());
        assertEquals(1, call.getNumberProfile().getLine());
        assertEquals(FvlCall.MediaType.VIDEO, call.getMediaType());
    }

    @Test
    public void emptyKeyNumberOpensManagementSettingsAndNoKeyDoesNothing() {
        IndoorLauncher launcher = Robolectric.buildActivity(IndoorLauncher.class).setup().get();
        // With no key set, the management card starts no activity.
        assertNull(IndoorLauncherTest.click(launcher, R.id.launch_management));
        FvlDSSBlfKey key = new FvlDSSBlfKey(1);
        // A key that exists but has an empty number sends the card to the management settings
        // instead of a call.
        key.setNumber("");
        key.setLine(1);
        FvlDSSKeyManager.getInstance().setDSSKey(1, key);
        assertEquals(PREFIX + "INDOOR_MANAGEMENT", IndoorLauncherTest.click(launcher, R.id.launch_management).getAction());
    }

    @Test
    public void protectedActionsAskAdminPasswordAndWrongOneShowsNothing() {
        // Each action shows the password dialog with no fragment behind it; a wrong password
        // finishes the activity with a toast and still shows nothing.
        for (String action : new String[]{"ACCOUNT1", "SIP_HOTSPOT", "FEATURE", "BLACK"}) {
            SettingsActivity a = open(action);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(action, d.isShowing());
            assertNull(shown(a));
            type(d, "wrong");
            assertTrue(a.isFinishing());
            assertNull(shown(a));
            assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        }
        // The title is set even while the password dialog is up.
        assertEquals("Account", open("ACCOUNT1").getTitle().toString());
        SettingsActivity dnd = open("INDOOR_DND");
        shadowOf(mApp).clearNextStartedActivities();
        // The DND screen opens without a password, and back finishes it without starting another
        // activity.
        dnd.onBackPressed();
        assertTrue(dnd.isFinishing());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void rightAdminPasswordFromConfigIsTakenWithoutWrongPasswordToast() {
        // Sets, through the config manager, the admin password the dialog checks against.
        FvlConfigManager.getInstance().setString(SettingsActivity.KEY_ADMIN_PASSWORD, "1234");
        SettingsActivity a = open("ACCOUNT1");
        type(ShadowDialog.getLatestDialog(), "1234");
        assertTrue(a.isFinishing()); // no account screen in this app
        // No toast at all means the typed password was accepted.
        assertNull(ShadowToast.getLatestToast());
    }
}
