/*
 * Shows elapsed talk time as text. A self-reposting Runnable refreshes it once a second while the
 * view is enabled and attached and the call is TALKING; in any other case the text is empty and
 * the ticks stop. The start time is taken the first time any instance sees the call talking and is
 * kept in a static weak map, so views made later show the same running total.
 */
package com.vellabex.phone.view;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import vellabex.api.call.FvlCall;

/**
 * Shows how long a call has been talking, ticking every second while enabled and attached.
 */
public class CallTimeView extends TextView {
    /** When each call was first seen talking, shared by every view showing it. */
    private static final Map<FvlCall, Long> sTalkStart = new WeakHashMap<FvlCall, Long>();

    private FvlCall mCall;
    private boolean mTimeEnabled;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public CallTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCall(FvlCall call) {
        mCall = call;
        update();
    }

    public void setTimeEnabled(boolean enabled) {
        mTimeEnabled = enabled;
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking while detached; onAttachedToWindow calls update to start again.
        removeCallbacks(mTick);
    }

    private void update() {
        // Clearing any pending tick first keeps at most one pending, however often update is
        // called.
        removeCallbacks(mTick);
        if (!mTimeEnabled || mCall == null || mCall.getCallState() != FvlCall.State.TALKING) {
            setText("");
            return;
        }
        Long start = sTalkStart.get(mCall);
        if (start == null) {
            start = SystemClock.elapsedRealtime();
            sTalkStart.put(mCall, start);
        }
        // Elapsed milliseconds become whole seconds. For example, 125400 ms gives 125, shown as
        // 02:05.
        setText(DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - start) / 1000));
        // A detached view posts nothing, so no tick is left queued against a view that is off
        // screen.
        if (isAttachedToWindow()) {
            postDelayed(mTick, 1000);
        }
    }
}
