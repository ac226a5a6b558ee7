package com.android.contacts.common.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base of the contact list adapters: a cursor adapter whose views are made and bound per
 * partition. This app lists one cursor, so there is one partition, 0.
 */
public abstract class ContactEntryListAdapter extends BaseAdapter {
    protected final Context mContext;
    private Cursor mCursor;

    public ContactEntryListAdapter(Context context) {
        mContext = context;
    }

    public Cursor getCursor(int partition) {
        return mCursor;
    }

    /** Shows the cursor and closes the one shown before. */
    public void changeCursor(Cursor cursor) {
        Cursor old = mCursor;
        if (old == cursor) {
            return;
        }
        mCursor = cursor;
        if (old != null) {
            old.close();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    /** The cursor moved to the position. */
    @Override
    public Object getItem(int position) {
        mCursor.moveToPosition(position);
        return mCursor;
    }

    /** The _id column of the row. */
    @Override
    public long getItemId(int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return 0;
        }
        int column = mCursor.getColumnIndex("_id");
        return column < 0 ? position : mCursor.getLong(column);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mCursor.moveToPosition(position);
        View view = convertView != null ? convertView : newView(mContext, 0, mCursor, position, parent);
        mCursor.moveToPosition(position);
        bindView(view, 0, mCursor, position);
        return view;
    }

    public abstract String getContactDisplayName(int position);

    public abstract void configureLoader(CursorLoader loader, long directoryId);

    protected abstract View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent);

    protected abstract void bindView(View itemView, int partition, Cursor cursor, int position);
}
