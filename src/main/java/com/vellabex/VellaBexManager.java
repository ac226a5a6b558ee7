package com.vellabex;

import com.vellabex.phone.HandsetManager;
import com.vellabex.phone.PhoneScreenManager;
import com.vellabex.settings.SettingsFactory;

/**
 * Holds the app's own phone screen manager, settings factory and handset manager. Whatever is not
 * set here is served by the base classes.
 */
public class VellaBexManager {
    private PhoneScreenManager mPhoneScreenManager;
    private SettingsFactory mSettingsFactory;
    private HandsetManager mHandsetManager;

    public PhoneScreenManager getPhoneScreenManager() {
        return mPhoneScreenManager;
    }

    public void setPhoneScreenManager(PhoneScreenManager manager) {
        mPhoneScreenManager = manager;
    }

    public SettingsFactory getSettingsFactory() {
        return mSettingsFactory;
    }

    public void setSettingsFactory(SettingsFactory factory) {
        mSettingsFactory = factory;
    }

    public HandsetManager getHandsetManager() {
        return mHandsetManager;
    }

    public void setHandsetManager(HandsetManager manager) {
        mHandsetManager = manager;
    }
}
