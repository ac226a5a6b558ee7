package com.vellabex.phone.action;

/**
 * What a soft-key view does when clicked.
 */
public interface Action {
    void execute();
}
