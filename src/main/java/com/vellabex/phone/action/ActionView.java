package com.vellabex.phone.action;

/**
 * A view that runs an Action, or a SoftKeyManager's soft key, when clicked.
 */
public interface ActionView {
    void setAction(Action action);

    void setSoftKey(SoftKeyManager manager, SoftKey softkey);
}
