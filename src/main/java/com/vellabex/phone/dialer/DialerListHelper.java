/*
 * Fills a ListView beneath the dial pad in one of two modes, chosen before start. In query mode,
 * typing restarts a CursorLoader that finds call-log numbers containing the text, newest first,
 * and each distinct number becomes a row. In transfer mode, start lists the active calls except
 * the one named in the host activity's intent. mItems holds the object behind each row at the same
 * position as its label in the adapter. A click hands that object to the Listener as either a
 * number or a call.
 */
package com.vellabex.phone.dialer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellabex.phone.util.PhoneUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlCallManager;
import vellabex.api.storage.VellaBexCallLog;

/**
 * The list under the dial pad: either the call log numbers that contain the typed digits, or (for
 * a transfer) the other active calls.
 */
public class DialerListHelper implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, TextWatcher {

    public interface Listener {
        void onPhoneNumberSelected(String number);

        void onCallSelected(FvlCall call);
    }

    private static final String ARG_QUERY = "query";

    private final ListView mListView;
    private final LoaderManager mLoaderManager;
    private final ArrayAdapter<String> mAdapter;
    /**
     * show keeps this list in step with mAdapter: position i in both refers to the same row, and
     * onItemClick relies on that.
     */
    private final List<Object> mItems = new ArrayList<Object>();
    private Listener mListener;
    private TextView mInputView;
    private boolean mShowCalls;
    /**
     * Starts empty, so a first queryNumber with empty text returns early and leaves the list as it
     * is.
     */
    private String mQueryNumber = "";

    public DialerListHelper(ListView listView, LoaderManager loaderManager) {
        mListView = listView;
        mLoaderManager = loaderManager;
        mAdapter = new ArrayAdapter<String>(listView.getContext(),
                android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void displayTransferCall() {
        mShowCalls = true;
    }

    public void displayPhoneNumberQuery(TextView inputView) {
        mShowCalls = false;
        mInputView = inputView;
    }

    /**
     * Query mode needs displayPhoneNumberQuery to have set the input view first. The first query
     * runs on whatever text is already typed.
     */
    public void start() {
        if (mShowCalls) {
            showOtherCalls();
        } else {
            mInputView.addTextChangedListener(this);
            queryNumber(mInputView.getText().toString());
        }
    }

    public void stop() {
        // The input view is null when only transfer mode was used, since no watcher was added
        // then.
        if (mInputView != null) {
            mInputView.removeTextChangedListener(this);
        }
    }

    /** The number last queried; queryNumber skips the same number again. */
    public void setQueryNumber(String number) {
        mQueryNumber = number;
    }

    public void queryNumber(String number) {
        // Text equal to the last query does nothing, so unchanged text never restarts the loader.
        if (number.equals(mQueryNumber)) {
            return;
        }
        mQueryNumber = number;
        // An empty query would become the pattern %% and match every number, so the loader is
        // destroyed and the list is emptied instead.
        if (TextUtils.isEmpty(number)) {
            mLoaderManager.destroyLoader(0);
            show(new ArrayList<Object>(), new ArrayList<String>());
            return;
        }
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, number);
        // restartLoader drops results from a load still running for older text, so only the latest
        // query reaches onLoadFinished.
        mLoaderManager.restartLoader(0, args, this);
    }

    /** The active calls other than the one the host screen was started for. */
    private void showOtherCalls() {
        Context context = mListView.getContext();
        // The call named in the host activity's intent is left out, so a transfer cannot pick the
        // call being transferred. With no activity or no extra, own is null and every active call
        // is listed.
        FvlCall own = context instanceof Activity
                ? PhoneUtils.getCallFromIntent(((Activity) context).getIntent()) : null;
        List<Object> items = new ArrayList<Object>();
        List<String> labels = new ArrayList<String>();
        for (FvlCall call : FvlCallManager.getInstance().getCalls()) {
            if (call != own && PhoneUtils.isActive(call)) {
                items.add(call);
                // A label is the dialed number, two spaces, then the state text. For example, 1001
                // while talking shows 1001 followed by the talking string.
                labels.add(call.getNumberProfile().getDialedNumber() + "  "
                        + PhoneUtils.getCallStateDescription(context, call));
            }
        }
        show(items, labels);
    }

    /**
     * Both lists are replaced together so their positions stay aligned.
     */
    private void show(List<Object> items, List<String> labels) {
        mItems.clear();
        mItems.addAll(items);
        mAdapter.clear();
        mAdapter.addAll(labels);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is a substring match: typing 23 finds any logged number containing 23, with the
        // newest calls first.
        return new CursorLoader(mListView.getContext(), VellaBexCallLog.CONTENT_URI,
                new String[] {VellaBexCallLog._ID, VellaBexCallLog.NUMBER},
                VellaBexCallLog.NUMBER + " LIKE ?",
                new String[] {"%" + args.getString(ARG_QUERY) + "%"},
                VellaBexCallLog.DATE + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // LinkedHashSet drops repeated numbers while keeping the newest-first order of the query.
        Set<String> numbers = new LinkedHashSet<String>();
        if (cursor != null) {
            // A delivered cursor may already have been read, so reading restarts from before the
            // first row.
            cursor.moveToPosition(-1);
        }
        while (cursor != null && cursor.moveToNext()) {
            // Column 1 is NUMBER in the projection; column 0 is _ID.
            numbers.add(cursor.getString(1));
        }
        // In query mode, each row's item is the number string itself.
        show(new ArrayList<Object>(numbers), new ArrayList<String>(numbers));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items that are not calls are the number strings added by onLoadFinished.
        Object item = mItems.get(position);
        if (mListener == null) {
            return;
        }
        if (item instanceof FvlCall) {
            mListener.onCallSelected((FvlCall) item);
        } else {
            mListener.onPhoneNumberSelected((String) item);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        queryNumber(s.toString());
    }
}
