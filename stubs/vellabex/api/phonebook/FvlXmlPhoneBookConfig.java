// Stand-in for the device platform's phone book service: settings of XML phone book N, read from the config store.
package vellabex.api.phonebook;

import android.text.TextUtils;

import vellabex.api.config.FvlConfigManager;

public class FvlXmlPhoneBookConfig {
    private static final String P = "<PHONE FEATURE MODULE>_--Xml PhoneBook--  :_XML-PBook%d ";
    public static final String KEY_NAME = P + "Name";
    public static final String KEY_ADDRESS = P + "Addr";
    public static final String KEY_USER_NAME = P + "UserName";
    public static final String KEY_PASSWORD = P + "PassWd";
    public static final String KEY_LINE = P + "Sipline";

    private final String mName;
    private final String mAddress;
    private final String mUserName;
    private final String mPassword;
    private final int mLine;

    /** Reads the keys numbered configIndex (from 1). */
    public FvlXmlPhoneBookConfig(int configIndex) {
        FvlConfigManager cm = FvlConfigManager.getInstance();
        mName = cm.getString(KEY_NAME, configIndex);
        mAddress = cm.getString(KEY_ADDRESS, configIndex);
        mUserName = cm.getString(KEY_USER_NAME, configIndex);
        mPassword = cm.getString(KEY_PASSWORD, configIndex);
        mLine = cm.getInt(KEY_LINE, configIndex);
    }

    public String getName() {
        return mName;
    }

    public String getServerAddress() {
        return mAddress;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public int getLine() {
        return mLine;
    }

    public boolean isActive() {
        return !TextUtils.isEmpty(mAddress);
    }
}
