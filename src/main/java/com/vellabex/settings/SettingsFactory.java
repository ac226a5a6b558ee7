/*
 * Answers SettingsActivity's four questions about an intent. The base gives a fragment only for
 * the two network phone book actions and null or false otherwise, which means no custom title, no
 * back target and no password.
 */
package com.vellabex.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.contacts.netcontact.NetContactSettings;
import com.android.contacts.netcontact.NetPhoneBookSettingsFragment;
import com.vellabex.BaseApplication;

/**
 * Tells SettingsActivity what to show for a settings action. The base serves only the network
 * phone book screens; the app's factory (set on the VellaBexManager) adds its own.
 */
public class SettingsFactory {

    protected Context mContext;

    public SettingsFactory(Context context) {
        mContext = context;
    }

    /**
     * Returns the manager's factory when the application is a BaseApplication that has one set;
     * otherwise each call builds a fresh base factory on the application context.
     */
    public static SettingsFactory getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof BaseApplication) {
            SettingsFactory factory = ((BaseApplication) app).getVellaBexManager().getSettingsFactory();
            if (factory != null) {
                return factory;
            }
        }
        return new SettingsFactory(app);
    }

    public Fragment getSettingsFragment(Intent intent) {
        // A null intent or action matches neither constant, so the result is null.
        String action = intent != null ? intent.getAction() : null;
        if (NetContactSettings.ACTION_EDIT_XML_NET_PHONE_BOOK.equals(action)
                || NetContactSettings.ACTION_EDIT_LDAP_NET_PHONE_BOOK.equals(action)) {
            return NetPhoneBookSettingsFragment.newInstance(intent);
        }
        return null;
    }

    public Intent getBackIntent(Intent intent) {
        return null;
    }

    public String getTitle(Intent intent) {
        return null;
    }

    public boolean isPasswordProtected(Intent intent) {
        return false;
    }
}
