package com.vellabex.phone.action;

import android.widget.Checkable;

/**
 * A checkable ActionView: a click runs the "on" action while checked, else the "off" action.
 */
public interface ActionToggleView extends ActionView, Checkable {
    void setActionOn(Action action);

    void setActionOff(Action action);

    void setSoftKeyOn(SoftKeyManager manager, SoftKey softkey);

    void setSoftKeyOff(SoftKeyManager manager, SoftKey softkey);
}
