/*
 * Static helpers for Robolectric tests of the phone screens, reaching the call-manager singleton.
 * They build screen intents that carry a call and set up a call already in talk. They also press
 * views and dial keys, each press followed by draining the main looper so its effects show before
 * the next assertion.
 */
package com.vellabex.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.vellabex.permission.PermissionCheck;
import com.vellabex.phone.util.PhoneUtils;

import org.robolectric.RuntimeEnvironment;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the phone screen tests. */
public final class PhoneTestSupport {

    static FvlCallManager cm() {
        return FvlCallManager.getInstance();
    }

    static void grantMainPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionCheck.MAIN_PERMISSIONS);
    }

    static Intent callIntent(Class<? extends Activity> screen, FvlCall call) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        PhoneUtils.setCallToIntent(intent, call);
        return intent;
    }

    /** An outgoing call that the far side answered. */
    static FvlCall talkingCall(String number) {
        FvlCall call = cm().makeCall(number, 1, FvlCall.MediaType.AUDIO);
        cm().remoteAnswer(call);
        return call;
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        // Runs the work the click posted to the main thread, so the screen's reaction is visible
        // to the caller.
        idle();
    }

    static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Resource ids cannot hold '*' or '#', so those map to names. For example, "1*#"
            // presses dial_key_1, dial_key_star and dial_key_pound in turn.
            String name = c == '*' ? "star" : c == '#' ? "pound" : String.valueOf(c);
            int id = activity.getResources().getIdentifier("dial_key_" + name, "id",
                    activity.getPackageName());
            click(activity, id);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets loaders finish their background work and deliver. */
    static void waitForLoaders() throws InterruptedException {
        // Twenty rounds of 25 ms, about half a second in all. Each round drains the main looper,
        // so results posted from background threads get delivered.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private PhoneTestSupport() {
    }
}
