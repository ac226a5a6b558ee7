// Stand-in for the device platform's phone book service: LDAP phone book N, searching a real LDAP server (UnboundID SDK).
package vellabex.api.phonebook;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;

public class FvlLdapPhoneBook extends FvlPhoneBookBase {
    private static final String TAG = "FvlLdapPhoneBook";
    private static final int SIZE_LIMIT = 500;
    private LDAPConnection mConnection;

    public FvlLdapPhoneBook(int index) {
        this(index, null);
    }

    private FvlLdapPhoneBook(int index, String dn) {
        super(index, dn);
    }

    private FvlLdapPhoneBook(Parcel in) {
        super(in);
    }

    public FvlLdapPhoneBookConfig getConfig() {
        return new FvlLdapPhoneBookConfig(getConfigIndex());
    }

    @Override
    public synchronized boolean open() {
        close();
        FvlLdapPhoneBookConfig config = getConfig();
        String host = config.getServerAddress();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        int port = config.getPort();
        host = host.trim().replaceFirst("^ldaps?://", "").replaceFirst("/.*$", "");
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        LDAPConnectionOptions options = new LDAPConnectionOptions();
        options.setConnectTimeoutMillis(5000);
        options.setResponseTimeoutMillis(10000);
        try {
            mConnection = new LDAPConnection(options, host, port);
            if (!config.isAnonymous() && !TextUtils.isEmpty(config.getUserName())) {
                mConnection.bind(config.getUserName(), config.getPassword());
            }
            return true;
        } catch (LDAPException e) {
            Log.w(TAG, "cannot open " + host + ":" + port + ": " + e.getMessage());
            close();
            return false;
        }
    }

    @Override
    public synchronized void close() {
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
    }

    /** The entries right under this level: organizational units are directories. */
    @Override
    public FvlContact[] getAllContact() {
        return search(SearchScope.ONE, Filter.createPresenceFilter("objectClass"));
    }

    /** Entries anywhere under this level whose name, or (for a text with digits) a number, starts with the text. */
    @Override
    public FvlContact[] searchContact(FvlContactSearchProfile profile) {
        FvlLdapPhoneBookConfig config = getConfig();
        List<Filter> any = new ArrayList<Filter>();
        if (!TextUtils.isEmpty(profile.getName())) {
            for (String attr : config.getNameAttributes()) {
                any.add(Filter.createSubstringFilter(attr, profile.getName(), null, null));
            }
        }
        if (profile.getNumber() != null && profile.getNumber().matches(".*\\d.*")) {
            for (String attr : config.getNumberAttributes()) {
                any.add(Filter.createSubstringFilter(attr, profile.getNumber(), null, null));
            }
        }
        return search(SearchScope.SUB, Filter.createORFilter(any));
    }

    private synchronized FvlContact[] search(SearchScope scope, Filter filter) {
        List<FvlContact> result = new ArrayList<FvlContact>();
        if (mConnection == null || !mConnection.isConnected()) {
            open();
        }
        if (mConnection == null) {
            return new FvlContact[0];
        }
        FvlLdapPhoneBookConfig config = getConfig();
        String base = mPath != null ? mPath : config.getBase();
        List<SearchResultEntry> entries;
        try {
            SearchRequest request = new SearchRequest(base == null ? "" : base, scope, filter);
            request.setSizeLimit(SIZE_LIMIT);
            entries = mConnection.search(request).getSearchEntries();
        } catch (LDAPSearchException e) {
            // A size limit still returns what was found.
            Log.w(TAG, "search " + base + " " + filter + ": " + e.getMessage());
            entries = e.getSearchEntries();
        }
        for (SearchResultEntry entry : entries) {
            FvlContact c = toContact(entry, config);
            if (c != null) {
                result.add(c);
            }
        }
        Collections.sort(result, new Comparator<FvlContact>() {
            @Override
            public int compare(FvlContact a, FvlContact b) {
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
        return result.toArray(new FvlContact[result.size()]);
    }

    private static FvlContact toContact(SearchResultEntry entry, FvlLdapPhoneBookConfig config) {
        String name = null;
        for (String attr : config.getNameAttributes()) {
            name = entry.getAttributeValue(attr);
            if (!TextUtils.isEmpty(name)) {
                break;
            }
        }
        if (entry.hasObjectClass("organizationalUnit")) {
            return FvlContact.createDirectory(name != null ? name : entry.getAttributeValue("ou"), entry.getDN());
        }
        String[] attrs = config.getNumberAttributes();
        String n1 = entry.getAttributeValue(attrs[0]);
        String n2 = entry.getAttributeValue(attrs[1]);
        String n3 = entry.getAttributeValue(attrs[2]);
        if (TextUtils.isEmpty(name) && n1 == null && n2 == null && n3 == null) {
            return null;
        }
        return new FvlContact(name, n1, n2, n3, config.getLine());
    }

    @Override
    public FvlPhoneBookBase createDirectoryBook(FvlContact directory) {
        return new FvlLdapPhoneBook(mIndex, directory.getDirectoryPath());
    }

    public static final Creator<FvlLdapPhoneBook> CREATOR = new Creator<FvlLdapPhoneBook>() {
        @Override
        public FvlLdapPhoneBook createFromParcel(Parcel in) {
            return new FvlLdapPhoneBook(in);
        }

        @Override
        public FvlLdapPhoneBook[] newArray(int size) {
            return new FvlLdapPhoneBook[size];
        }
    };
}
