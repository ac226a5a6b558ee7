/*
 * A plain button that runs its stored Action on each click. setSoftKey stores the manager's
 * wrapper Action, which calls SoftKeyManager.perform only when clicked. With no action set, a
 * click does nothing.
 */
package com.vellabex.phone.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ActionButton extends Button implements ActionView, View.OnClickListener {
    private Action mAction;

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void setAction(Action action) {
        mAction = action;
    }

    @Override
    public void setSoftKey(SoftKeyManager manager, SoftKey softkey) {
        mAction = manager.getAction(softkey);
    }

    @Override
    public void onClick(View v) {
        // Null until setAction or setSoftKey runs, so clicks before setup are ignored.
        if (mAction != null) {
            mAction.execute();
        }
    }
}
