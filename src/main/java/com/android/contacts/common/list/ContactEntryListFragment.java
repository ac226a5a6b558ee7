package com.android.contacts.common.list;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Base of the contact list fragments: the view from inflateView must hold a ListView with id
 * android:id/list, which gets the adapter from createListAdapter. Loading is up to the subclass.
 */
public abstract class ContactEntryListFragment<T extends ContactEntryListAdapter> extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        final ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(createListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ContactEntryListFragment.this.onItemClick(position - listView.getHeaderViewsCount(), id);
            }
        });
        return view;
    }

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    protected abstract T createListAdapter();

    protected abstract void onItemClick(int position, long id);

    protected abstract void startLoading();

    /** Called before a load starts; the adapters here take no settings from the fragment. */
    protected void configureAdapter() {
    }

    /** The subclass puts the data into its adapter. */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
