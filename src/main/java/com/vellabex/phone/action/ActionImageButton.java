/*
 * A badge image view that acts as an on/off toggle. A click picks the on or off Action from the
 * checked state it had before the click, flips the state only when the two actions differ, and
 * then runs the picked action. The checked flag is merged into the drawable state so that
 * selectors can style the checked look. A SoftKeyManager that holds this view can then overwrite
 * the flag with the real state.
 */
package com.vellabex.phone.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vellabex.view.MarkedImageView;

/**
 * Image button with a number badge that is also a toggle: state_checked is in its drawable state.
 */
public class ActionImageButton extends MarkedImageView
        implements ActionToggleView, View.OnClickListener {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private Action mActionOn;
    private Action mActionOff;
    private boolean mChecked;

    public ActionImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    public void setAction(Action action) {
        mActionOn = action;
        // With one action for both states, mActionOn equals mActionOff, so onClick runs it without
        // toggling. setSoftKey goes through here too, so a single soft key never flips the button.
        mActionOff = action;
    }

    @Override
    public void setSoftKey(SoftKeyManager manager, SoftKey softkey) {
        setAction(manager.getAction(softkey));
    }

    @Override
    public void setActionOn(Action action) {
        mActionOn = action;
    }

    @Override
    public void setActionOff(Action action) {
        mActionOff = action;
    }

    @Override
    public void setSoftKeyOn(SoftKeyManager manager, SoftKey softkey) {
        mActionOn = manager.getAction(softkey);
    }

    @Override
    public void setSoftKeyOff(SoftKeyManager manager, SoftKey softkey) {
        mActionOff = manager.getAction(softkey);
    }

    /** A toggle flips first; a SoftKeyManager that watches it then sets the real state. */
    @Override
    public void onClick(View v) {
        // The action is picked before toggle(). For example, with mChecked true, mActionOn is
        // picked and the button then becomes unchecked.
        Action action = mChecked ? mActionOn : mActionOff;
        if (mActionOn != mActionOff) {
            toggle();
        }
        if (action != null) {
            action.execute();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again skips rebuilding the drawable state.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room to add state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
