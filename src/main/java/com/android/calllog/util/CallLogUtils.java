package com.android.calllog.util;

import android.content.Context;
import android.database.Cursor;

import vellabex.api.storage.VellaBexCallLog;

public class CallLogUtils {

    /**
     * The number of the newest outgoing call in the call log, or "" when there is none.
     */
    public static String getLastOutgoingCall(Context context) {
        Cursor c = context.getContentResolver().query(VellaBexCallLog.CONTENT_URI,
                new String[]{"number"}, "type=?",
                new String[]{String.valueOf(VellaBexCallLog.TYPE_OUTGOING)}, "date DESC, _id DESC");
        if (c == null) {
            return "";
        }
        try {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }
}
