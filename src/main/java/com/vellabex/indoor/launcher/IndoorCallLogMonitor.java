/*
 * Shows the number of new missed calls on a card. setup registers a content observer on the call
 * log URI and its descendant URIs, then refreshes once. Each change reruns a query that counts
 * missed-type rows still flagged new, and the label and unread badge follow that count. The last
 * count is cached so callers can read it without querying.
 */
package com.vellabex.indoor.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.vellabex.indoor.R;
import com.vellabex.indoor.view.CardButton;

import vellabex.api.storage.VellaBexCallLog;

public class IndoorCallLogMonitor extends CardMonitor {

    private int mMissedCallLogCount;
    private ContentResolver mContentResolver;
    private Handler mHandler = new Handler();
    /**
     * The observer is given this handler, so onChange runs on the looper of the thread that built
     * the monitor. That thread is the launcher's onCreate thread, where the card button may be
     * changed.
     */
    private ContentObserver mObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateCardButton();
        }
    };

    public IndoorCallLogMonitor(Context context, CardButton button) {
        super(context, button);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void setup() {
        super.setup();
        mContentResolver.registerContentObserver(VellaBexCallLog.CONTENT_URI, true, mObserver);
        updateCardButton();
    }

    @Override
    public void release() {
        super.release();
        mContentResolver.unregisterContentObserver(mObserver);
    }

    private void updateCardButton() {
        mMissedCallLogCount = getMissCallCount();
        if (mMissedCallLogCount > 0) {
            mCardButton.setLabel(mContext.getString(R.string.indoor_launch_missed_call, mMissedCallLogCount));
            mCardButton.setUnread(true, mMissedCallLogCount);
        } else {
            mCardButton.setLabel(R.string.indoor_launch_no_missed_call);
            mCardButton.setUnread(false, 0);
        }
    }

    /**
     * Returns the count from the last refresh, which is zero before setup. It is not queried
     * again, so it can lag behind the log.
     */
    public int getCachedMissedCount() {
        return mMissedCallLogCount;
    }

    private int getMissCallCount() {
        final String[] projection = new String[]{
                "_id"
        };
        // new missed calls
        String selection = "type=? AND new=1";
        String[] selectionArgs = new String[]{String.valueOf(VellaBexCallLog.TYPE_MISSED)};
        int count = 0;
        // Only the row count is used. A null cursor leaves the count at zero.
        Cursor c = mContentResolver.query(VellaBexCallLog.CONTENT_URI, projection, selection, selectionArgs, null);
        if (c != null) {
            try {
                count = c.getCount();
            } finally {
                c.close();
            }
        }
        return count;
    }
}
