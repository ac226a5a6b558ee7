/*
 * Base for objects that keep one card button in step with outside state: subclasses register
 * listeners in setup, drop them in release, and redraw through the stored button.
 */
package com.vellabex.indoor.launcher;

import android.content.Context;

import com.vellabex.indoor.view.CardButton;

public abstract class CardMonitor {

    protected Context mContext;
    protected CardButton mCardButton;

    public CardMonitor(Context context, CardButton button) {
        mContext = context;
        mCardButton = button;
    }

    protected void updateIcon(int iconRes) {
        mCardButton.setIcon(iconRes);
    }

    protected void updateLabel(int labelRes) {
        mCardButton.setLabel(labelRes);
    }

    public void setup() {

    }

    public void release() {

    }
}
