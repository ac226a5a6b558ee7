// Stand-in for the device platform's phone book service: XML phone book N, downloaded over HTTP from its address.
package vellabex.api.phonebook;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;

public class FvlXmlPhoneBook extends FvlPhoneBookBase {
    private static final String TAG = "FvlXmlPhoneBook";
    private FvlContact[] mContacts;

    public FvlXmlPhoneBook(int index) {
        this(index, null);
    }

    private FvlXmlPhoneBook(int index, String url) {
        super(index, url);
    }

    private FvlXmlPhoneBook(Parcel in) {
        super(in);
    }

    public FvlXmlPhoneBookConfig getConfig() {
        return new FvlXmlPhoneBookConfig(getConfigIndex());
    }

    @Override
    public synchronized boolean open() {
        FvlXmlPhoneBookConfig config = getConfig();
        String address = mPath != null ? mPath : config.getServerAddress();
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        if (!address.contains("://")) {
            address = "http://" + address;
        }
        try {
            mContacts = download(new URL(address), config);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + address + ": " + e);
            return false;
        }
    }

    private static FvlContact[] download(URL url, FvlXmlPhoneBookConfig config) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        if (!TextUtils.isEmpty(config.getUserName())) {
            String auth = config.getUserName() + ":" + config.getPassword();
            conn.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
        }
        List<FvlContact> list = new ArrayList<FvlContact>();
        InputStream in = conn.getInputStream();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, null);
            for (int t = p.next(); t != XmlPullParser.END_DOCUMENT; t = p.next()) {
                if (t != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = p.getAttributeValue(null, "name");
                if ("Directory".equals(p.getName())) {
                    String dir = p.getAttributeValue(null, "url");
                    // A relative url is taken relative to this book's address.
                    list.add(FvlContact.createDirectory(name, dir == null ? null : new URL(url, dir).toString()));
                } else if ("Contact".equals(p.getName())) {
                    int line = config.getLine();
                    String l = p.getAttributeValue(null, "line");
                    if (!TextUtils.isEmpty(l)) {
                        try {
                            line = Integer.parseInt(l.trim());
                        } catch (NumberFormatException e) {
                            // keep the book's line
                        }
                    }
                    list.add(new FvlContact(name, p.getAttributeValue(null, "number1"),
                            p.getAttributeValue(null, "number2"), p.getAttributeValue(null, "number3"), line));
                }
            }
        } finally {
            in.close();
            conn.disconnect();
        }
        return list.toArray(new FvlContact[list.size()]);
    }

    @Override
    public synchronized void close() {
        mContacts = null;
    }

    @Override
    public synchronized FvlContact[] getAllContact() {
        if (mContacts == null && !open()) {
            return new FvlContact[0];
        }
        return mContacts;
    }

    /** Only LDAP books are searched (NetContactListLoader filters an XML book itself). */
    @Override
    public FvlContact[] searchContact(FvlContactSearchProfile profile) {
        return new FvlContact[0];
    }

    @Override
    public FvlPhoneBookBase createDirectoryBook(FvlContact directory) {
        return new FvlXmlPhoneBook(mIndex, directory.getDirectoryPath());
    }

    public static final Creator<FvlXmlPhoneBook> CREATOR = new Creator<FvlXmlPhoneBook>() {
        @Override
        public FvlXmlPhoneBook createFromParcel(Parcel in) {
            return new FvlXmlPhoneBook(in);
        }

        @Override
        public FvlXmlPhoneBook[] newArray(int size) {
            return new FvlXmlPhoneBook[size];
        }
    };
}
