package com.android.contacts.list;

import android.net.Uri;

/**
 * Listener that gets invoked for per-contact actions.
 */
public interface OnContactBrowserActionListener {
    /**
     * Loads the specified contact for viewing.
     */
    void onViewContactAction(Uri contactLookupUri);

    /**
     * Invoked when a contact is checked to be deleted.
     */
    void onContactChecked(Uri contactUri);

    /**
     * Notify the caller that the currently checked contacts should be deleted.
     */
    void onDeleteContactAction(Uri contactUri);

    /**
     * Notify the caller that selection in the contact list has changed.
     */
    void onSelectionChange();

    /**
     * Invoked when the user presses the 'create new contact' action button.
     */
    void onCreateNewContactAction();

    /**
     * Invoked when the user presses the 'edit contact' action button.
     */
    void onEditContactAction(Uri contactLookupUri);

    /**
     * Invoked when a list item selection is requested but not allowed.
     */
    void onInvalidSelection();

    /**
     * Invoked when the counterpart activity has requested to finish.
     */
    void onFinishAction();
}
