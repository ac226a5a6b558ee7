package com.vellabex.phone;

import android.content.Context;

import com.vellabex.BaseApplication;

/**
 * The handset's hook state: as the phone screens tracked it and as the device reports it.
 */
public class HandsetManager {
    private static HandsetManager sDefault;

    protected Context mContext;

    protected HandsetManager(Context context) {
        mContext = context;
    }

    /** The app's manager when it set one, else the base one. */
    public static synchronized HandsetManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof BaseApplication) {
            HandsetManager hm = ((BaseApplication) app).getVellaBexManager().getHandsetManager();
            if (hm != null) {
                return hm;
            }
        }
        if (sDefault == null || sDefault.mContext != app) {
            sDefault = new HandsetManager(app);
        }
        return sDefault;
    }

    /** Off hook as tracked from the hook key events. */
    public boolean isScreenOffHook() {
        return PhoneScreenManager.getInstance(mContext).isHandsetOffHook();
    }

    /** Off hook as the device says; without a hook device that is the tracked state. */
    public boolean isDeviceOffHook() {
        return isScreenOffHook();
    }
}
