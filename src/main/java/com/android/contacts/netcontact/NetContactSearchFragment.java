/*
 * Searches the active LDAP network phone books and shows the combined results in one list.
 * onCreate keeps a helper for each LDAP book whose config is active. setQueryText clears the shown
 * rows and restarts one loader per book, using the book's list index as the loader id, and first
 * opens any book that is not yet open. Each finished load is appended after the rows already
 * shown, so results from several books build up in a single NetContactCursor. Clicking a directory
 * row descends into it in a new list screen; any other row opens the contact's details.
 */
package com.android.contacts.netcontact;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.contacts.common.list.ContactEntryListFragment;
import com.google.common.collect.Lists;

import java.util.List;

import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;
import vellabex.api.phonebook.FvlContact;
import vellabex.api.phonebook.FvlLdapPhoneBook;
import vellabex.api.phonebook.FvlLdapPhoneBookConfig;
import vellabex.api.phonebook.FvlPhoneBookManager;

public class NetContactSearchFragment extends ContactEntryListFragment<NetContactListAdapter> {
    
    /**
     * The given view is stored and later returned by inflateView in place of inflating a layout.
     */
    public static NetContactSearchFragment newInstance(View layoutView) {
        NetContactSearchFragment fragment = new NetContactSearchFragment();
        fragment.mView = layoutView;
        return fragment;
    }

    private static final String TAG = "NetContactSearch";
    private NetContactListAdapter mAdapter;
    /**
     * A book's index in this list is also its loader id, so the order must not change after
     * onCreate.
     */
    private List<NetPhoneBookHelper> mPhoneBooks = Lists.newArrayList();
    private View mView;
    /**
     * Read by onCreateLoader each time a loader is built, so a loader searches for the query set
     * before it started.
     */
    private volatile String mQueryText;
    
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        FvlPhoneBookManager pbm = FvlPhoneBookManager.getInstance();
        // Only LDAP books are gathered here; XML books are not searched by this fragment.
        FvlLdapPhoneBook phoneBooks[] = pbm.getAllLdapPhoneBook();
        if (phoneBooks != null) {
            for (FvlLdapPhoneBook phoneBook : phoneBooks) {
                FvlLdapPhoneBookConfig config = phoneBook.getConfig();
                if (config != null && config.isActive()) {
                    mPhoneBooks.add(NetPhoneBookHelper.getInstance(phoneBook));
                }
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Clears any rows left from an earlier search when the fragment resumes; the loaders are
        // not restarted here.
        mAdapter.changeCursor(null);
    }
    
    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return mView;
    }

    @Override
    protected NetContactListAdapter createListAdapter() {
        mAdapter = new NetContactListAdapter(getContext());
        return mAdapter;
    }
    
    @Override
    protected void onItemClick(int position, long id) {
        FvlContact contact = mAdapter.getNetContact(position);
        if (contact.isDirectory()) {
            enterContact(contact, position);
        } else {
            viewDetailContact(contact);
        }
    }

    public void setQueryText(String queryText) {
        // TextUtils.equals counts two nulls as equal, so setting the same query again does
        // nothing.
        if (!TextUtils.equals(mQueryText, queryText)) {
            mQueryText = queryText;
            mAdapter.changeCursor(null);
            // The old loaders are destroyed first because initLoader reuses an existing loader
            // with the same id, which would keep the previous query.
            stopLoading();
            startLoading();
        }
    }
    
    @Override
    protected void startLoading() {
        // Before createListAdapter has run, mAdapter is null and nothing is loaded.
        if (mAdapter != null) {
            for (int i = 0; i < mPhoneBooks.size(); i++) {
                final int id = i;
                final NetPhoneBookHelper phoneBook = mPhoneBooks.get(i);
                Runnable finishTask = new Runnable() {
                    @Override
                    public void run() {
                        getLoaderManager().initLoader(id, null, NetContactSearchFragment.this);
                    }
                };
                // A closed book is opened first, and its loader starts in finishTask after
                // opening; an open book starts its loader at once.
                if (!phoneBook.isOpened()) {
                    phoneBook.open(finishTask);
                } else {
                    finishTask.run();
                }
            }
        }
    }
    
    private void stopLoading() {
        for (int i = 0; i < mPhoneBooks.size(); i++) {
            getLoaderManager().destroyLoader(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (NetPhoneBookHelper phoneBook : mPhoneBooks) {
            phoneBook.close(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id is the book's index in mPhoneBooks, as assigned in startLoading.
        NetPhoneBookHelper phoneBookHelper = mPhoneBooks.get(id);
        FvlPhoneBookBase phoneBook = phoneBookHelper.get();
        NetContactListLoader loader = new NetContactListLoader(getContext(), phoneBook);
        loader.setQueryString(mQueryText);
        return loader;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The rows shown so far are read before super.onLoadFinished gets the new cursor, so they
        // can be carried into the merged result.
        NetContactCursor oldData = (NetContactCursor)mAdapter.getCursor(0);
        super.onLoadFinished(loader, data);
        // The merged cursor holds the old rows first, then the new ones, renumbered from 0: with 3
        // old rows and 2 new rows, the ids are 0 to 2 and then 3 and 4.
        NetContactCursor result = new NetContactCursor();
        if (oldData != null && oldData.moveToFirst()) {
            do {
                // Each row's new id is its position in result, so ids stay distinct even when rows
                // come from different books.
                int id = result.getCount();
                // The row id is the key used to look up both the contact and the
                // phone book it came from.
                FvlContact contact = oldData.getNetContact(oldData.getLong(NetContactCursor._ID));
                FvlPhoneBookBase phoneBookBase = oldData.getNetPhoneBook(oldData.getLong(NetContactCursor._ID));
                result.addData(id, contact, phoneBookBase);
            } while (oldData.moveToNext());
        }
        if (data != null) {
            // The rows are copied into result. The loaded cursor stays open: its loader keeps it
            // and hands it again when it starts anew.
            NetContactCursor newData = (NetContactCursor)data;
            if (newData.moveToFirst()) {
                do {
                    int id = result.getCount();
                    FvlContact contact = newData.getNetContact(newData.getLong(NetContactCursor._ID));
                    FvlPhoneBookBase phoneBookBase = newData.getNetPhoneBook(newData.getLong(NetContactCursor._ID));
                    result.addData(id, contact, phoneBookBase);
                } while (newData.moveToNext());
            }
        }
        mAdapter.changeCursor(result);
        Log.i(TAG, "onLoadFinished result count=" + result.getCount()); 
    }
    
    private void enterContact(final FvlContact contact, int position) {
        // The book is taken from the clicked row, because the shown rows can come from several
        // books.
        final NetPhoneBookHelper phoneBook = NetPhoneBookHelper.getInstance(mAdapter.getNetPhoneBook(position));
        // The contact list screen opens only once down has finished, with the directory's name as
        // its title.
        phoneBook.down(contact, new Runnable() {
            @Override
            public void run() {
                Intent intent = NetContactActivity.createContactListIntent(getActivity(), 
                        phoneBook.get(), contact.getName());
                NetContactSearchFragment.this.startActivity(intent);
            }
        });
    }
    
    /**
     * View the detail of a contact.
     */
    private void viewDetailContact(FvlContact contact) {
        Log.d(TAG, "viewDetailContact contact=" + contact);
        Intent intent = NetContactActivity.createContactDetailIntent(getActivity(), contact);
        startActivity(intent);
    }
}
