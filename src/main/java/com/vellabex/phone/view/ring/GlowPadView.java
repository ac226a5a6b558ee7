/*
 * Builds a row of tappable text targets from two resource arrays, one of icons and one of labels.
 * The children are rebuilt whenever either array is set, so the two setters can be called in any
 * order. Each click sends the OnTriggerListener a grab, then a trigger with the tapped target's
 * index, then a release. The calls that set direction descriptions, idle visibility and ping
 * change nothing beyond making the view visible.
 */
package com.vellabex.phone.view.ring;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The ring screen's tap targets: one button per target (icon from the target drawables, word from
 * the target descriptions); a click on target i triggers it.
 */
public class GlowPadView extends LinearLayout implements View.OnClickListener {

    public interface OnTriggerListener {
        int CENTER_HANDLE = 1;

        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int grabbedState);

        void onFinishFinalAnimation();
    }

    private OnTriggerListener mListener;
    /**
     * Empty until set, so a fresh view has no targets and getResourceIdForTarget returns 0.
     */
    private int[] mTargetIds = new int[0];
    private String[] mTargetDescriptions = new String[0];

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mListener = listener;
    }

    /** Targets are always shown. */
    public void setShowTargetsOnIdle(boolean show) {
        // The flag is ignored: the view is made visible either way.
        setVisibility(VISIBLE);
    }

    /** Targets are tapped, not dragged: there is no handle to draw attention to. */
    public void ping() {
    }

    public void setTargetResources(int resourceId) {
        TypedArray array = getResources().obtainTypedArray(resourceId);
        mTargetIds = new int[array.length()];
        for (int i = 0; i < mTargetIds.length; i++) {
            // An entry that is not a resource gives 0, which leaves that target with no icon.
            mTargetIds[i] = array.getResourceId(i, 0);
        }
        // The TypedArray has to be recycled after use; the ids were already copied out.
        array.recycle();
        updateTargets();
    }

    public void setTargetDescriptionsResourceId(int resourceId) {
        mTargetDescriptions = getResources().getStringArray(resourceId);
        updateTargets();
    }

    /** Targets are tapped, not swiped: there are no directions to describe. */
    public void setDirectionDescriptionsResourceId(int resourceId) {
    }

    public int getResourceIdForTarget(int index) {
        // An index out of range gives 0 instead of throwing.
        return index >= 0 && index < mTargetIds.length ? mTargetIds[index] : 0;
    }

    private void updateTargets() {
        // Targets are rebuilt from scratch, so earlier target views and their listeners are
        // dropped.
        removeAllViews();
        for (int i = 0; i < mTargetIds.length; i++) {
            TextView target = new TextView(getContext());
            target.setGravity(Gravity.CENTER);
            target.setPadding(24, 24, 24, 24);
            target.setCompoundDrawablesWithIntrinsicBounds(0, mTargetIds[i], 0, 0);
            // If there are fewer labels than icons, the extra targets are blank; extra labels are
            // ignored.
            target.setText(i < mTargetDescriptions.length ? mTargetDescriptions[i] : "");
            // The tag carries the index that onClick reports as the target.
            target.setTag(i);
            target.setOnClickListener(this);
            addView(target);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Only updateTargets sets click listeners, and it tags each child with an Integer, so
            // this cast holds.
            int target = (Integer) v.getTag();
            // Every click is wrapped in a grab and a release on CENTER_HANDLE, so the listener
            // sees a full grab, trigger and release cycle.
            mListener.onGrabbed(this, OnTriggerListener.CENTER_HANDLE);
            mListener.onTrigger(this, target);
            mListener.onReleased(this, OnTriggerListener.CENTER_HANDLE);
        }
    }
}
