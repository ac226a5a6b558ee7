package com.android.contacts.group;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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
 * The members of the group whose id is the activity intent's EXTRA_GROUP_ID, or every contact
 * when there is none, from the contacts provider (columns as GroupDetailAdapter reads them).
 */
public class GroupDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String EXTRA_GROUP_ID = "group_id";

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
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        long groupId = getActivity().getIntent().getLongExtra(EXTRA_GROUP_ID, -1);
        Uri uri = groupId < 0 ? ContactsContract.Contacts.CONTENT_URI : Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId), "members");
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
