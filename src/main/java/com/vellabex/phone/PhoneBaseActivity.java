/*
 * Base of the phone screens. It registers itself with PhoneScreenManager as the front screen while
 * resumed. The CALL, ENDCALL and HEADSETHOOK keys are consumed and routed through protected hooks
 * that subclasses may override.
 */
package com.vellabex.phone;

import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

/**
 * Phone screen: tells PhoneScreenManager when it is in front and passes the hook keys
 * (CALL off hook, ENDCALL on hook, HEADSETHOOK hands-free) to it.
 */
public class PhoneBaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        PhoneScreenManager.getInstance(this).setForegroundScreen(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PhoneScreenManager psm = PhoneScreenManager.getInstance(this);
        // Cleared only if this activity is still the one registered, so a pause never removes a
        // screen another activity has already set.
        if (psm.mForegroundScreen == this) {
            psm.setForegroundScreen(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                onHandsetOffHook();
                return true;
            case KeyEvent.KEYCODE_ENDCALL:
                onHandsetOnHook();
                return true;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                onHandFree();
                // Returning true stops these keys reaching the default handling.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    protected void onHandsetOffHook() {
        PhoneScreenManager.getInstance(this).onHandsetOffHook();
    }

    protected void onHandsetOnHook() {
        PhoneScreenManager.getInstance(this).onHandsetOnHook();
    }

    protected void onHandFree() {
        PhoneScreenManager.getInstance(this).onHandFree();
    }
}
