// Stand-in for the device platform's phone book service: settings of LDAP phone book N, read from the config store.
package vellabex.api.phonebook;

import android.text.TextUtils;

import vellabex.api.config.FvlConfigManager;

public class FvlLdapPhoneBookConfig {
    private static final String P = "<PHONE FEATURE MODULE>_--LDAP Config--    :_LDAP%d ";
    public static final String KEY_TITLE = P + "Title";
    public static final String KEY_SERVER = P + "Server";
    public static final String KEY_PORT = P + "port";
    public static final String KEY_BASE = P + "Base";
    public static final String KEY_CALLING_LINE = P + "Calling Line";
    public static final String KEY_ANONYMOUS = P + "Anonymous";
    public static final String KEY_USER_NAME = P + "Username";
    public static final String KEY_PASSWORD = P + "Password";
    public static final String KEY_TEL_ATTR = P + "Tel Attr";
    public static final String KEY_MOBILE_ATTR = P + "Mobile Attr";
    public static final String KEY_OTHER_ATTR = P + "Other Attr";
    public static final String KEY_DISPLAY_NAME = P + "Displayname";

    private final String mTitle;
    private final String mServer;
    private final int mPort;
    private final String mBase;
    private final int mLine;
    private final boolean mAnonymous;
    private final String mUserName;
    private final String mPassword;
    private final String[] mNumberAttrs;
    private final String[] mNameAttrs;

    /** Reads the keys numbered configIndex (from 1); unset attribute keys take the defaults delete writes. */
    public FvlLdapPhoneBookConfig(int configIndex) {
        FvlConfigManager cm = FvlConfigManager.getInstance();
        mTitle = cm.getString(KEY_TITLE, configIndex);
        mServer = cm.getString(KEY_SERVER, configIndex);
        int port = cm.getInt(KEY_PORT, configIndex);
        mPort = port > 0 ? port : 389;
        mBase = cm.getString(KEY_BASE, configIndex);
        mLine = Math.max(0, cm.getInt(KEY_CALLING_LINE, configIndex));
        mAnonymous = cm.getInt(KEY_ANONYMOUS, configIndex) == 1;
        mUserName = cm.getString(KEY_USER_NAME, configIndex);
        mPassword = cm.getString(KEY_PASSWORD, configIndex);
        mNumberAttrs = new String[] {
                or(cm.getString(KEY_TEL_ATTR, configIndex), "telephoneNumber"),
                or(cm.getString(KEY_MOBILE_ATTR, configIndex), "mobile"),
                or(cm.getString(KEY_OTHER_ATTR, configIndex), "other") };
        mNameAttrs = or(cm.getString(KEY_DISPLAY_NAME, configIndex), "cn sn ou").trim().split("\\s+");
    }

    private static String or(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value.trim();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getServerAddress() {
        return mServer;
    }

    public int getPort() {
        return mPort;
    }

    public String getBase() {
        return mBase;
    }

    public int getLine() {
        return mLine;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    /** Tel, mobile and other attribute names: number1..3. */
    public String[] getNumberAttributes() {
        return mNumberAttrs;
    }

    /** Attributes tried in turn for the display name. */
    public String[] getNameAttributes() {
        return mNameAttrs;
    }

    public boolean isActive() {
        return !TextUtils.isEmpty(mServer);
    }
}
