/*
 * Picks the settings screen action that matches the phone book's type and passes the book's config
 * index as an intent extra.
 */
package com.android.contacts.netcontact;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;
import vellabex.api.phonebook.FvlXmlPhoneBook;

/**
 * Builds intents for the network phone book settings screens.
 */
public class NetContactSettings {
    /**
     * The key reads "server_id" but carries the phone book's config index.
     */
    public static final String EXTRA_CONFIG_INDEX = "server_id";

    public static final String ACTION_EDIT_LDAP_NET_PHONE_BOOK = "com.vellabex.settings.action.EDIT_LDAP_NET_PHONE_BOOK";
    public static final String ACTION_EDIT_XML_NET_PHONE_BOOK = "com.vellabex.settings.action.EDIT_XML_NET_PHONE_BOOK";

    /**
     * Create a Intent to show settings UI.
     *
     * @param phoneBook
     *            The target phone book.
     */
    public static Intent createSettingsIntent(Context context, FvlPhoneBookBase phoneBook) {
        int id = phoneBook.getConfigIndex();
        final String action;
        // Only XML books get the XML action; every other book type gets the LDAP action.
        if (phoneBook instanceof FvlXmlPhoneBook) {
            action = ACTION_EDIT_XML_NET_PHONE_BOOK;
        } else {
            action = ACTION_EDIT_LDAP_NET_PHONE_BOOK;
        }
        Log.i("NetContactSettings", "createSettingsIntent id = " + id);
        // The intent names only an action, so the system resolves which settings screen handles
        // it; the context argument is not used.
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_CONFIG_INDEX, id);
        return intent;
    }
}
