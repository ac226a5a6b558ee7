package com.android.contacts.common.util;

import android.content.Context;
import android.widget.TextView;

public class PhoneNumberFormatter {

    /**
     * Numbers here are SIP user names and IP addresses, which national phone number formatting
     * would break, so no formatter is added; the number is only kept left to right.
     */
    public static void setPhoneNumberFormattingTextWatcher(Context context, TextView textView) {
        if (textView != null) {
            textView.setTextDirection(TextView.TEXT_DIRECTION_LTR);
        }
    }
}
