/*
 * Lists either one group's members or all contacts through a single CursorLoader. onCreateView
 * builds the list and its adapter with the shared photo manager, and onActivityCreated starts the
 * loader. onCreateLoader picks the query from the activity's intent, and each delivered cursor is
 * handed to the adapter until the loader resets.
 */
package com.android.contacts.group;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.contacts.common.ContactPhotoManager;

/**
 * The members of the group whose id is the activity intent's EXTRA_GROUP_ID (its group-membership
 * data rows), or every contact when there is none, from the contacts provider.
 */
public class GroupDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String EXTRA_GROUP_ID = "group_id";

    /** In the order GroupDetailAdapter reads them: 1 contact id, 2 photo URI, 3 lookup key, 4 name, 7 photo id. */
    private static final String[] MEMBERS_PROJECTION = { Data._ID, Data.CONTACT_ID, Data.PHOTO_URI,
            Data.LOOKUP_KEY, Data.DISPLAY_NAME_PRIMARY, Data.DISPLAY_NAME_ALTERNATIVE, Data.STARRED, Data.PHOTO_ID };
    /**
     * Contacts._ID appears twice so every column keeps the position it has in MEMBERS_PROJECTION;
     * here column 1, the contact id, is the row's own id.
     */
    private static final String[] CONTACTS_PROJECTION = { Contacts._ID, Contacts._ID, Contacts.PHOTO_URI,
            Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME_PRIMARY, Contacts.DISPLAY_NAME_ALTERNATIVE, Contacts.STARRED,
            Contacts.PHOTO_ID };

    private GroupDetailAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = new GroupDetailAdapter(getActivity(), null);
        mAdapter.setPhotoLoader(ContactPhotoManager.getInstance(getActivity()));
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts here, once the activity exists, because onCreateLoader reads the
        // activity's intent.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A missing extra gives -1, and any negative id means no group; for example, no extra
        // loads every contact, unfiltered and in the provider's default order.
        long groupId = getActivity().getIntent().getLongExtra(EXTRA_GROUP_ID, -1);
        if (groupId < 0) {
            return new CursorLoader(getActivity(), Contacts.CONTENT_URI, CONTACTS_PROJECTION, null, null, null);
        }
        // The two arguments bind in order to the mimetype and group row id placeholders, so only
        // membership rows of this group match.
        return new CursorLoader(getActivity(), Data.CONTENT_URI, MEMBERS_PROJECTION,
                Data.MIMETYPE + " = ? AND " + GroupMembership.GROUP_ROW_ID + " = ?",
                new String[] { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId) }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each new result from the loader replaces the adapter's data, so the list follows changes
        // in the provider.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A null cursor empties the list before the loader releases its data.
        mAdapter.swapCursor(null);
    }
}
