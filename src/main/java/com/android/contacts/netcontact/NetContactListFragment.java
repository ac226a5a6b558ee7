/*
 * Lists the contacts of one network phone book, given in the arguments under "server", and lets
 * the user step into directories or open a contact's detail. Loading runs through loader 0.
 * startLoading opens the book through NetPhoneBookHelper when needed and then starts the loader,
 * and onLoadFinished hands the resulting cursor to the adapter. Loading starts in onResume, stops
 * in onPause, and restarts when the query text changes. A cancelable progress dialog covers
 * loading and directory changes, and cancelling it stops loading.
 */
package com.android.contacts.netcontact;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.contacts.R;
import com.android.contacts.common.list.ContactEntryListFragment;

import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;
import vellabex.api.phonebook.FvlContact;

/**
 * Displays a list of the contacts of a network phone book.
 */
public class NetContactListFragment extends ContactEntryListFragment<NetContactListAdapter>
        implements NetContactActivity.OnBackPressedListener {
    private static final String TAG = "NetContactList";

    private NetPhoneBookHelper mPhoneBook;
    private NetContactListAdapter mAdapter;
    /**
     * Read by onCreateLoader into each new loader; null or empty means the whole book is loaded.
     */
    private String mQueryText;

    private TextView mEmptyTextView;

    /**
     * Holds at most one dialog at a time; it is null whenever none is shown.
     */
    private ProgressDialog mLoadingProgress;
    private DialogInterface.OnCancelListener mLoadingCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            stopLoading();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FvlPhoneBookBase pb = getArguments().getParcelable("server");
        // The helper is obtained for this book once, and all navigation and loading go through it.
        mPhoneBook = NetPhoneBookHelper.getInstance(pb);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.net_contact_list_content, container, false);

        // Must be set here, because showEmptyText uses it without a null check.
        mEmptyTextView = (TextView) v.findViewById(android.R.id.empty);

        return v;
    }

    @Override
    protected NetContactListAdapter createListAdapter() {
        mAdapter = new NetContactListAdapter(getContext());
        return mAdapter;
    }

    @Override
    protected void onItemClick(int position, long id) {
        // Directories open a new list one level down; other contacts open the detail screen.
        FvlContact contact = mAdapter.getNetContact(position);

        if (contact.isDirectory()) {
            enterContact(contact);
        } else {
            viewDetailContact(contact);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here destroys loader 0 and dismisses the dialog, so no progress dialog stays up
        // while the fragment is paused. onResume loads again.
        stopLoading();
    }

    /*******************************************************************************/
    /******************  OnBackPressedListener  Method  ****************************/
    /*******************************************************************************/
    @Override
    public void onBackPressed() {
        // Goes up in the book through the helper, with no callback.
        mPhoneBook.up(null);
    }

    /*******************************************************************************/
    /******************  Custom Loader Method  *************************************/
    /*******************************************************************************/
    @Override
    protected void startLoading() {
        // mAdapter stays null until createListAdapter has run, and before then this call does
        // nothing.
        if (mAdapter != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    configureAdapter();
                    getLoaderManager().initLoader(0, null, NetContactListFragment.this);
                }
            };

            // When the book is not yet open, the loader starts only in the callback passed to
            // open. In both cases the empty text is hidden and the dialog requested right after.
            if (!mPhoneBook.isOpened()) {
                mPhoneBook.open(task);
            } else {
                task.run();
            }
            Log.i(TAG, "startLoading...");
            showEmptyText(false);
            showLoadingProgress(true);
        }
    }

    /**
     * startLoading always requests the dialog, so passing false dismisses it again at once.
     * setQueryText uses this to reload without a dialog.
     */
    protected void startLoading(boolean isProgressShow) {
        startLoading();
        showLoadingProgress(isProgressShow);
    }

    protected void stopLoading() {
        // Destroying loader 0 makes the next initLoader build a fresh loader that picks up the
        // current mQueryText, instead of reusing the old one.
        getLoaderManager().destroyLoader(0);
        showEmptyText(true);
        showLoadingProgress(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The book is read from the helper when the loader is created, so it reflects the latest
        // up or down step.
        NetContactListLoader loader = new NetContactListLoader(getContext(), mPhoneBook.get());
        loader.setQueryString(mQueryText);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        mAdapter.changeCursor(data);
        Log.i(TAG, "onLoadFinished data count=" + data.getCount());
        // An empty result shows the "no contacts" text; any rows hide it.
        showEmptyText(data.getCount() == 0);
        showLoadingProgress(false);
    }

    private void enterContact(final FvlContact contact) {
        // The dialog is shown while down runs. Its callback starts a new list activity for the
        // book it now points to, titled with the directory name, and then dismisses the dialog.
        mPhoneBook.down(contact, new Runnable() {
            @Override
            public void run() {
                Intent intent = NetContactActivity.createContactListIntent(
                        getActivity(), mPhoneBook.get(), contact.getName());
                startActivity(intent);
                showLoadingProgress(false);
            }
        });
        showLoadingProgress(true);
    }

    private void viewDetailContact(FvlContact contact) {
        Log.d(TAG, "viewDetailContact contact=" + contact);
        Intent intent = NetContactActivity.createContactDetailIntent(getActivity(), contact);
        startActivity(intent);
    }

    private void showEmptyText(boolean isShow) {
        mEmptyTextView.setText(R.string.listTotalAllContactsZero);
        mEmptyTextView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showLoadingProgress(boolean isShow) {
        if (isShow) {
            if (mLoadingProgress == null) {
                // The dialog is cancelable, and its cancel listener calls stopLoading.
                mLoadingProgress = ProgressDialog.show(getActivity(),
                        "", getString(R.string.social_widget_loading), false, true, mLoadingCancelListener);
            }
        } else if (mLoadingProgress != null) {
            mLoadingProgress.dismiss();
            mLoadingProgress = null;
        }
    }

    public void setQueryText(String runQuery) {
        // TextUtils.equals treats two nulls as equal, so setting the same text again does not
        // reload.
        if (!TextUtils.equals(mQueryText, runQuery)) {
            mQueryText = runQuery;
            stopLoading();
            startLoading(false);
        }
    }
}
