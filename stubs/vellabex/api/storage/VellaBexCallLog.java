// Stand-in for the device's VoIP platform service: contract of its call log provider.
package vellabex.api.storage;

import android.net.Uri;

public final class VellaBexCallLog {

    public static final Uri CONTENT_URI = Uri.parse("content://vellabex.api.calllog/calls");

    public static final String _ID = "_id";
    public static final String NUMBER = "number";
    public static final String TYPE = "type";
    public static final String NEW = "new";
    public static final String DATE = "date";
    public static final String LINE = "line";

    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_MISSED = 2;
    public static final int TYPE_OUTGOING = 3;
}
