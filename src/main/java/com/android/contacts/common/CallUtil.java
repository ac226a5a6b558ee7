package com.android.contacts.common;

import android.content.Intent;
import android.net.Uri;

import com.android.contacts.util.CallNumberUtils;

/**
 * Builds the intent that places a call through com.vellabex.phone.ui.CallActivity.
 */
public class CallUtil {
    public static final String ACTION_CALL = "com.vellabex.phone.action.CALL";
    public static final String EXTRA_IS_VIDEO = "isVideo";

    public static Intent getCallIntent(String number, int line) {
        return getCallIntent(number, line, false);
    }

    /** The number (without an "@line" part) and line travel in one URI: sip:number#line. */
    public static Intent getCallIntent(String number, int line, boolean isVideo) {
        Intent intent = new Intent(ACTION_CALL, Uri.fromParts("sip",
                CallNumberUtils.getNumberFromNum(number), String.valueOf(line)));
        intent.setClassName("com.vellabex.indoor", "com.vellabex.phone.ui.CallActivity");
        intent.putExtra(EXTRA_IS_VIDEO, isVideo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
