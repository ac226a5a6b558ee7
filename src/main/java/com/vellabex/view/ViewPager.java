/*
 * Switches off both gesture hooks when paging is off. Returning false from onInterceptTouchEvent
 * and onTouchEvent, without calling super, leaves touches to the child views and never starts a
 * drag.
 */
package com.vellabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    private boolean mPagingEnabled = true;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
