package com.vellabex;

import com.vellabex.phone.PhoneScreenManager;

import vellabex.api.FvlApplication;
import vellabex.api.call.FvlCallManager;

/**
 * Base application of the phone apps: makes the phone screen manager the call platform's listener.
 */
public class BaseApplication extends FvlApplication {

    // Built with the object, because subclasses fill it before calling super.onCreate().
    private final VellaBexManager mVellaBexManager = new VellaBexManager();

    public VellaBexManager getVellaBexManager() {
        return mVellaBexManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FvlCallManager.getInstance().setCallListener(PhoneScreenManager.getInstance(this));
    }

    public void exit() {
        FvlCallManager.getInstance().setCallListener(null);
    }
}
