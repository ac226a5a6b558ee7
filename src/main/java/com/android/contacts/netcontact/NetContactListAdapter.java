/*
 * Adapts a NetContactCursor to ContactListItemView rows for a network phone book. Each row shows
 * the cursor's display name and number. getNetContact and getNetPhoneBook map a position back to
 * its contact object and its book through the row's item id. Directory entries show a directory
 * indicator instead of a photo. No loader is configured here; the cursor comes from
 * NetContactListFragment through changeCursor.
 */
package com.android.contacts.netcontact;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.contacts.common.ContactPhotoManager;
import com.android.contacts.common.list.ContactEntryListAdapter;
import com.android.contacts.common.list.ContactListItemView;
import com.android.contacts.util.CallNumberUtils;

import vellabex.api.internal.base.phonebook.FvlPhoneBookBase;
import vellabex.api.phonebook.FvlContact;

/**
 * A list adapter for the contacts of a network phone book.
 */
public class NetContactListAdapter extends ContactEntryListAdapter {

    public NetContactListAdapter(Context context) {
        super(context);
    }
    /**
     * Retrieves the network contact for the given cursor position.
     *
     * @param position Cursor position
     * @return Network contact
     */
    public FvlContact getNetContact(int position) {
        // Assumes the current cursor is a NetContactCursor. The contact is looked up by the row's
        // item id, not by its position.
        NetContactCursor cursor = (NetContactCursor) getItem(position);
        long id = getItemId(position);
        return cursor.getNetContact(id);
    }

    /**
     * Same lookup as getNetContact, returning the phone book the row belongs to.
     */
    public FvlPhoneBookBase getNetPhoneBook(int position) {
        NetContactCursor cursor = (NetContactCursor) getItem(position);
        long id = getItemId(position);
        return cursor.getNetPhoneBook(id);
    }

    @Override
    public String getContactDisplayName(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor.getString(NetContactCursor.DISPLAY_NAME);
    }

    /**
     * Left empty because NetContactListFragment creates its own NetContactListLoader in
     * onCreateLoader.
     */
    @Override
    public void configureLoader(CursorLoader loader, long directoryId) {
    }

    @Override
    protected View newView(Context context, int partition, Cursor cursor, int position,
            ViewGroup parent) {
        final ContactListItemView view = new ContactListItemView(context, null);
        // Quick-contact badges are turned off because these rows have no local contact behind
        // them.
        view.setQuickContactEnabled(false);
        return view;
    }

    @Override
    protected void bindView(View itemView, int partition, Cursor cursor, int position) {
        final ContactListItemView view = (ContactListItemView) itemView;
        bindName(view, cursor, position);
        bindPhone(view, cursor, position);
    }

    protected void bindName(final ContactListItemView view, Cursor cursor, int position) {
        final String displayName = cursor.getString(NetContactCursor.DISPLAY_NAME);
        view.setDisplayName(displayName);

        final FvlContact c = this.getNetContact(position);
        // Directory rows get only the indicator; no photo is requested for them.
        if (c.isDirectory()) {
            view.setDirectoryIndicatorShown(true);
        } else {
            view.setDirectoryIndicatorShown(false);
            long photoId = cursor.getLong(NetContactCursor.PHOTO_ID);

            final ImageView imageView = view.getPhotoView();
            final ContactPhotoManager photoManager =
                    ContactPhotoManager.getInstance(mContext);
            // Along with the photo id from the cursor, the request passes the display name as both
            // the name and the identifier.
            final ContactPhotoManager.DefaultImageRequest request =
                new ContactPhotoManager.DefaultImageRequest();
            request.displayName = displayName;
            request.contactType = 1;
            request.identifier = displayName;
            photoManager.loadThumbnail(imageView, photoId, true, request);
        }
    }

    protected void bindPhone(ContactListItemView view, Cursor cursor, int position) {
        String number = cursor.getString(NetContactCursor.NUMBER);
        // The number must not be null here, or contains() throws. A number containing "@" is
        // shortened to its number part for display.
        if (number.contains("@")) {
            number = CallNumberUtils.getNumberFromNum(number);
        }
        view.setPhoneNumber(number);
    }
}
