/*
 * Shows the call log provider's rows in a two-line list, newest first, and clears the new flag on
 * missed calls once the log is opened. onCreate sets the title from the intent's missed-call
 * count, then queries a cursor that the activity keeps until onDestroy closes it. The number goes
 * to the first line, and a type label with the formatted date goes to the second. The missed-call
 * update runs last, after the list is set up.
 */
package com.android.calllog;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.vellabex.indoor.R;

import vellabex.api.storage.VellaBexCallLog;

/**
 * The call log app: lists the platform's call log, newest first, and marks new missed calls seen.
 */
public class CallLogLandActivity extends AppCompatActivity {

    public static final String EXTRA_MISSED_CALL_COUNT = "MissedCall_Count";

    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_log_land_activity);
        // A missing extra reads as 0; for example, 3 gives the missed-calls title formatted with
        // 3, while 0 or a negative count gives the plain title.
        int missed = getIntent().getIntExtra(EXTRA_MISSED_CALL_COUNT, 0);
        if (missed > 0) {
            setTitle(getString(R.string.calllog_title_missed, missed));
        } else {
            setTitle(R.string.indoor_call_log);
        }

        // The view binder reads the date by fixed index 3, so date must stay fourth in this
        // projection; calls with the same date list the higher _id first.
        mCursor = getContentResolver().query(VellaBexCallLog.CONTENT_URI,
                new String[]{"_id", "number", "type", "date"}, null, null, "date DESC, _id DESC");
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_2, mCursor, new String[]{"number", "type"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int column) {
                // Returning false for text1 lets the adapter put the number in as usual; only
                // text2 gets the type label joined with the date, which is read from column 3
                // rather than from the bound column.
                if (view.getId() != android.R.id.text2) {
                    return false;
                }
                ((TextView) view).setText(getString(typeLabel(c.getInt(column))) + "  "
                        + DateUtils.formatDateTime(CallLogLandActivity.this, c.getLong(3),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                return true;
            }
        });
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(adapter);

        // Opening the log counts as seeing the missed calls.
        ContentValues values = new ContentValues();
        values.put("new", 0);
        // Only rows that are both missed and still flagged new are changed, so rows already seen
        // are not touched again.
        getContentResolver().update(VellaBexCallLog.CONTENT_URI, values, "type=? AND new=1",
                new String[]{String.valueOf(VellaBexCallLog.TYPE_MISSED)});
    }

    /**
     * Any type other than missed or outgoing, including an unknown value, gets the incoming label.
     */
    private static int typeLabel(int type) {
        if (type == VellaBexCallLog.TYPE_MISSED) {
            return R.string.calllog_type_missed;
        } else if (type == VellaBexCallLog.TYPE_OUTGOING) {
            return R.string.calllog_type_outgoing;
        }
        return R.string.calllog_type_incoming;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A content query can return null, so the cursor is closed only when one was obtained.
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
