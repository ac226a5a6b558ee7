/*
 * Loads the contacts of one network phone book into a NetContactCursor on a background thread.
 * Without query text every contact is loaded. With query text, an LDAP book is searched and an XML
 * book is filtered locally by name prefix. The last delivered cursor is kept in mData and
 * delivered again whenever loading starts, followed each time by a fresh load.
 */
package com.android.contacts.netcontact;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;
import vellabex.api.phonebook.FvlContact;
import vellabex.api.phonebook.FvlContactSearchProfile;
import vellabex.api.phonebook.FvlLdapPhoneBook;
import vellabex.api.phonebook.FvlXmlPhoneBook;

public class NetContactListLoader extends AsyncTaskLoader<Cursor> {
    private static final String TAG = "NetContactListLoader";

    public NetContactListLoader(Context context, FvlPhoneBookBase phoneBook) {
        super(context);
        mPhoneBook = phoneBook;
    }

    /**
     * volatile because it is set on the calling thread and read in loadInBackground on a worker
     * thread.
     */
    private volatile String mQueryText;
    private Cursor mData;

    private FvlPhoneBookBase mPhoneBook;

    public void setQueryString(String queryString) {
        if (isStarted()) {
            // A running load is cancelled, but no new one is started here; the caller must start
            // or restart the loader.
            cancelLoad();
        }
        mQueryText = queryString;
    }

    @Override
    public Cursor loadInBackground() {
        Log.d(TAG,"loadInBackground");
        NetContactCursor cursor = new NetContactCursor();
        FvlContact[] contacts = null;
        // LDAP books are searched by name and number, XML books are filtered by name prefix
        if (!TextUtils.isEmpty(mQueryText) && (mPhoneBook instanceof FvlLdapPhoneBook)) {
            // The cursor receives the query text only for LDAP searches.
            cursor.setQueryNumber(mQueryText);
            FvlContactSearchProfile search = FvlContactSearchProfile.createSearchNameAndNumber(mQueryText);
            contacts = mPhoneBook.searchContact(search);
        } else if (!TextUtils.isEmpty(mQueryText) && (mPhoneBook instanceof FvlXmlPhoneBook)) {
            contacts = mPhoneBook.getAllContact();
            if (contacts != null) {
                Integer[] selects = dataFilter(contacts);
                for (int i = 0; i < selects.length; i++) {
                    // i is the row position in the cursor, not the index in contacts. For query
                    // "jo" and names John, Bob, joan, selects is [0, 2], so contacts 0 and 2
                    // become rows 0 and 1.
                    cursor.addData(i, contacts[selects[i]], mPhoneBook);
                }
            }
            // Returns early so that the copy-all loop below does not add the unfiltered contacts a
            // second time.
            return cursor;
        } else {
            contacts = mPhoneBook.getAllContact();
        }

        // A null result from the book gives an empty cursor rather than null.
        if (contacts != null) {
            for (int i = 0; i < contacts.length; i++) {
                cursor.addData(i, contacts[i], mPhoneBook);
            }
        }

        return cursor;
    }

    /**
     * Delivers any cached result and always forces a new load.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Log.d(TAG, "onStartLoading...");

        // A cached result is shown immediately, while forceLoad below replaces it with fresh data.
        if (mData != null) {
            deliverResult(mData);
        }

        forceLoad();
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // Any background load still in progress is cancelled when the loader stops.
        cancelLoad();
        Log.d(TAG, "onStopLoading...");
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();
        Log.d(TAG, "onReset...");
    }

    /**
     * Caches the result and delivers it unless the loader has been reset.
     */
    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            return;
        }
        mData = data;
        super.deliverResult(data);
    }

  private Integer[] dataFilter(FvlContact[] mAllContacts) {
      List<Integer> selects = new ArrayList<Integer>();
      for (int index = 0; index < mAllContacts.length; index++) {
          String name = mAllContacts[index].getName();
          // A case-insensitive prefix test: a name shorter than the query never matches, and null
          // names are skipped. For example, "JOHN" matches the query "jo", but "J" does not.
          boolean isNameEquals = name != null
                  && name.regionMatches(true, 0, mQueryText, 0, mQueryText.length());
          if (isNameEquals) {
              selects.add(index);
          }
      }

      return selects.toArray(new Integer[selects.size()]);
  }
}
