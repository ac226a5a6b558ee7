/*
 * Pulls the number and line back out of a sip:number#line call URI, giving "" and 0 when the URI
 * or a part is missing or unreadable.
 */
package com.vellabex.phone.util;

import android.net.Uri;

/**
 * Reads the call URI built by CallUtil.getCallIntent: sip:number#line.
 */
public class CallUriUtils {

    public static String getNumberFromUri(Uri uri) {
        // The scheme-specific part leaves out the fragment, so sip:1001#2 gives 1001.
        String number = uri == null ? null : uri.getSchemeSpecificPart();
        return number == null ? "" : number;
    }

    public static int getLineFromUri(Uri uri) {
        String line = uri == null ? null : uri.getFragment();
        try {
            return line == null ? 0 : Integer.parseInt(line);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
