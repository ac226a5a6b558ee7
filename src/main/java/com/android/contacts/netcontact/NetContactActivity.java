/*
 * Hosts one of three net phone book screens in a single activity, picked by the intent action: the
 * server list, one server's contact list, or one contact's detail. The static create*Intent
 * factories set the action, the title and the extra the screen needs. onCreate reads them through
 * resolveIntent, adds the chosen fragment to R.id.content with the intent extras as its arguments,
 * then sets up the action bar. Edit mode shows a cancel view that finishes the activity.
 * Contact-list mode puts a SearchView in the action bar and forwards each text change to the list
 * fragment. Back presses reach the fragment first when it implements OnBackPressedListener.
 */
package com.android.contacts.netcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.contacts.ContactsActivity;
import com.android.contacts.R;

import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;
import vellabex.api.phonebook.FvlContact;

/**
 * Displays list of Fvl contacts.
 */
public class NetContactActivity extends ContactsActivity
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnFocusChangeListener {

    /** The Constant ACTION_SERVER_LIST. */
    public static final String ACTION_SERVER_LIST = "server_list";

    /** The Constant ACTION_CONTACT_DETAIL. */
    public static final String ACTION_CONTACT_DETAIL = "contact_detail";

    /** The Constant ACTION_CONTACT_LIST. */
    public static final String ACTION_CONTACT_LIST = "contact_list";

    /** The Constant EXTRA_CONTACT. */
    public static final String EXTRA_CONTACT = "contact";

    /** The Constant EXTRA_SERVER. */
    public static final String EXTRA_SERVER = "server";

    /** The Constant EXTRA_SEARCH_MODE. */
    public static final String EXTRA_SEARCH_MODE = "search_mode";

    public static final String EXTRA_EDIT_MODE = "edit_mode";

    public static final String EXTRA_TITLE = "title";

    /**
     * Set only by resolveIntent, and only for one of the three known actions; onCreate needs it
     * non-null to add it to the layout.
     */
    private Fragment mFragment;

    /**
     * Set true only for the contact-list action and not reset by resolveIntent; it selects the
     * search action bar.
     */
    private boolean mSearchMode = false;

    /**
     * Reset to false on each resolveIntent and read from EXTRA_EDIT_MODE only for the server-list
     * action.
     */
    private boolean mEditMode;

    /**
     * Created only in updateSearchActionBar, so it is non-null only in contact-list mode, where
     * onClose uses it.
     */
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_contact);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run before the transaction, since it creates mFragment and gives it its arguments.
        resolveIntent(getIntent());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content, mFragment);
        ft.commitAllowingStateLoss();
        // Runs the add at once instead of later on the main loop, so the fragment is already added
        // when the lines below run.
        fm.executePendingTransactions();
        mFragment.setHasOptionsMenu(true);
        // Edit mode comes only from the server-list action and search mode only from the
        // contact-list action, so at most one branch applies to a given intent.
        if (mEditMode) {
            updateActionBar();
        } else if (mSearchMode) {
            updateSearchActionBar();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment sees the press before the activity's default back handling, which still
        // runs afterwards.
        if (mFragment instanceof OnBackPressedListener) {
            ((OnBackPressedListener) mFragment).onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up goes back a level, as the back key does; the super call still runs.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void resolveIntent(Intent intent) {
        final String action = intent.getAction();
        // Cleared first so the extra's absence, or another action, leaves edit mode off.
        mEditMode = false;
        if (ACTION_SERVER_LIST.equals(action)) {
            mEditMode = intent.getBooleanExtra(EXTRA_EDIT_MODE, mEditMode);
            final NetContactsSettingsListFragment fragment = new NetContactsSettingsListFragment();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            fragment.setEditMode(mEditMode);
            mFragment = fragment;
        }else if (ACTION_CONTACT_LIST.equals(action)) {
            mFragment = new NetContactListFragment();
            mSearchMode = true;
        }else if (ACTION_CONTACT_DETAIL.equals((action))) {
            mFragment = new NetContactDetailFragment();
        }
        // All extras, including the server or contact and the title, become the fragment's
        // arguments, so the fragment reads EXTRA_SERVER or EXTRA_CONTACT from there.
        final Bundle extra = intent.getExtras();
        if (extra != null) {
            mFragment.setArguments(extra);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A missing title becomes an empty string, so the bar shows no text rather than the
            // activity label.
            String title = intent.getStringExtra(EXTRA_TITLE);
            if (title == null) {
                title = "";
            }
            actionBar.setTitle(title);
        }
    }

    private void updateActionBar() {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so its size comes from the ActionBar.LayoutParams passed
            // to setCustomView below.
            final View customActionBarView =  inflater.inflate(R.layout.custom_text_action_bar, null);
            // A tap anywhere on the cancel view closes the activity.
            customActionBarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            final TextView textView = (TextView) customActionBarView.findViewById(android.R.id.text1);
            textView.setText(android.R.string.cancel);
            // Show the custom cancel view and hide the title while editing.
            ab.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                                            ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
            ab.setDisplayShowCustomEnabled(mEditMode);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(!mEditMode);
        }
    }

    private void updateSearchActionBar() {
        final ActionBar ab = getSupportActionBar();
        // Inflated with the action bar's themed context so the SearchView matches the bar's
        // styling.
        final View searchViewContainer
                = LayoutInflater.from(ab.getThemedContext()).inflate(R.layout.net_search_action_bar, null);
        mSearchView = (SearchView) searchViewContainer.findViewById(R.id.search_view);
        mSearchView.setQueryHint(getString(R.string.hint_findContacts));
        // The activity itself receives the SearchView's text, close and focus events.
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        mSearchView.setOnQueryTextFocusChangeListener(this);
        ab.setCustomView(searchViewContainer);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
    }

    /**
     * Creates the intent to display the list of net phone book servers.
     *
     * @param context the Context
     * @param editMode whether the list is opened in edit mode
     * @return the intent
     */
    public static Intent createServerListIntent(Context context, boolean editMode) {
        final Intent intent = new Intent(context, NetContactActivity.class);
        intent.setAction(ACTION_SERVER_LIST);
        // resolveIntent reads this back; the title comes from the net phone book string resource.
        intent.putExtra(EXTRA_EDIT_MODE, editMode);
        intent.putExtra(EXTRA_TITLE, context.getString(R.string.contact_title_net_phone_book));
        return intent;
    }

    /**
     * Creates the intent to display the Fvl contacts of a phone book server.
     *
     * @param context the Context
     * @param server the phone book server
     * @param title the title
     * @return the intent
     */
    public static Intent createContactListIntent(Context context, FvlPhoneBookBase server, String title) {
        final Intent intent = new Intent(context, NetContactActivity.class);
        intent.setAction(ACTION_CONTACT_LIST);
        // The server is carried as an intent extra and reaches the list fragment through its
        // arguments.
        intent.putExtra(EXTRA_SERVER, server);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    /**
     * Creates the intent to display detail of Fvl contact.
     *
     * @param context the context
     * @param netContact Fvl contact
     * @return the intent
     */
    public static Intent createContactDetailIntent(
            Context context, FvlContact netContact) {
        final Intent intent = new Intent(context, NetContactActivity.class);
        intent.setAction(ACTION_CONTACT_DETAIL);
        intent.putExtra(EXTRA_CONTACT, netContact);
        // The contact's name becomes the action bar title, so netContact must be non-null.
        intent.putExtra(EXTRA_TITLE, netContact.getName());
        return intent;
    }

    @Override
    public boolean onClose() {
        // Clearing a non-empty query changes the text to empty, which reaches onQueryTextChange
        // and resets the list fragment's filter.
        if (!TextUtils.isEmpty(mSearchView.getQuery())) {
            mSearchView.setQuery(null, true);
        }
        // Returning false lets the SearchView carry out its default close behaviour.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False leaves submit handling to the SearchView; filtering happens on each text change
        // instead.
        return false;
    }

    /**
     * Registered only in contact-list mode, where mFragment is a NetContactListFragment, so the
     * cast holds; returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        ((NetContactListFragment) mFragment).setQueryText(newText);
        return true;
    }

    /**
     * Implemented by a hosted fragment to hear about back presses before the activity handles
     * them.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
