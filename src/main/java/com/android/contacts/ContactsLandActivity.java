/*
 * Home screen of the contacts app, built from three pieces: a guard list filled by an
 * EntranceLoader, a search box that drives a NetContactSearchFragment without a container, and two
 * buttons. Tapping a guard that has a number starts a call on that guard's line. While the search
 * box holds text, the search result view replaces the guard list, and clearing the text swaps them
 * back. Each onCreate replaces the search fragment under SEARCH_TAG with a new one bound to the
 * current result view.
 */
package com.android.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.contacts.common.CallUtil;
import com.android.contacts.entranceguard.EntranceGuard;
import com.android.contacts.entranceguard.EntranceLoader;
import com.android.contacts.list.ContactsListActivity;
import com.android.contacts.netcontact.NetContactActivity;
import com.android.contacts.netcontact.NetContactSearchFragment;

import java.util.List;

/**
 * Contacts home: the entrance guards (tap calls the door), a search box searching every active
 * LDAP phone book, and buttons to the network phone books and the contacts list.
 */
public class ContactsLandActivity extends ContactsActivity
        implements LoaderManager.LoaderCallbacks<List<EntranceGuard>>, SearchView.OnQueryTextListener {
    /**
     * The fragment manager restores fragments under this tag after the activity is recreated, so
     * onCreate looks it up here.
     */
    private static final String SEARCH_TAG = "net_search";

    private ArrayAdapter<EntranceGuard> mGuardAdapter;
    private ListView mGuardList;
    private View mSearchResults;
    private NetContactSearchFragment mSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_land_activity);

        // The base adapter would fill text1 from the item's toString; getView then overwrites
        // text1 with the door name and fills text2 with the number.
        mGuardAdapter = new ArrayAdapter<EntranceGuard>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                EntranceGuard guard = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(guard.getDoorName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(guard.getNumber());
                return view;
            }
        };
        mGuardList = (ListView) findViewById(R.id.contacts_entrance_list);
        mGuardList.setAdapter(mGuardAdapter);
        mGuardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EntranceGuard guard = mGuardAdapter.getItem(position);
                // A guard with a null or empty number does nothing when tapped.
                if (!TextUtils.isEmpty(guard.getNumber())) {
                    startActivity(CallUtil.getCallIntent(guard.getNumber(), guard.getLine()));
                }
            }
        });

        // The search fragment shows its results in this activity's own list, so it has no container.
        mSearchResults = findViewById(R.id.contacts_search_results);
        FragmentManager fm = getSupportFragmentManager();
        Fragment restored = fm.findFragmentByTag(SEARCH_TAG);
        if (restored != null) {
            // commitNow removes the restored fragment at once, so it never sits beside the new one
            // under the same tag.
            fm.beginTransaction().remove(restored).commitNow();
        }
        mSearchFragment = NetContactSearchFragment.newInstance(mSearchResults);
        // commitNow attaches the fragment before the query listener is set, so setQueryText never
        // reaches a fragment that is not yet added.
        fm.beginTransaction().add(mSearchFragment, SEARCH_TAG).commitNow();
        ((SearchView) findViewById(R.id.contacts_search_box)).setOnQueryTextListener(this);

        // With loader id 0, a recreated activity reconnects to the existing loader and receives
        // its last result instead of starting a new load.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    public void onNetPhoneBooksClick(View view) {
        startActivity(NetContactActivity.createServerListIntent(this, false));
    }

    public void onContactsListClick(View view) {
        startActivity(new Intent(this, ContactsListActivity.class));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Null or empty text means not searching; for example, clearing the box shows the guards
        // again, and the empty text is still passed to the fragment.
        boolean searching = !TextUtils.isEmpty(newText);
        mSearchResults.setVisibility(searching ? View.VISIBLE : View.GONE);
        mGuardList.setVisibility(searching ? View.GONE : View.VISIBLE);
        mSearchFragment.setQueryText(newText);
        return true;
    }

    @Override
    public Loader<List<EntranceGuard>> onCreateLoader(int id, Bundle args) {
        return new EntranceLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<EntranceGuard>> loader, List<EntranceGuard> data) {
        // Clearing before addAll keeps a reload from adding the guards a second time.
        mGuardAdapter.clear();
        mGuardAdapter.addAll(data);
    }

    @Override
    public void onLoaderReset(Loader<List<EntranceGuard>> loader) {
        // The list is emptied so it holds no guards from a loader that has been reset.
        mGuardAdapter.clear();
    }
}
