package com.android.contacts.group;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.android.contacts.R;
import com.android.contacts.common.ContactPhotoManager;
import com.android.contacts.common.list.ContactListItemView;

/**
 * Adapter for a cursor of group member contacts.
 */
public class GroupDetailAdapter extends CursorAdapter{

    private ContactPhotoManager mPhotoManager;
    /**
     * Read only in newView, so a change affects views created afterwards, not ones already made.
     */
    private boolean mIsQuickContactEnabled = false;

    private int mDisplayOrder;

    /**
     * Instantiates a new group detail adapter.
     *
     * @param context the context
     * @param c the cursor
     */
    public GroupDetailAdapter(Context context, Cursor c) {
        // Passing true makes the adapter requery its cursor when the content changes.
        super(context, c, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final ContactListItemView view = new ContactListItemView(context, null);
        view.setUnknownNameText(context.getText(R.string.missing_name));
        view.setQuickContactEnabled(mIsQuickContactEnabled);
        view.setPhotoPosition(ContactListItemView.getDefaultPhotoPosition(false /* opposite */));
        return view;
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
        final ContactListItemView view = (ContactListItemView)itemView;
        bindName(view, cursor);
        bindPhoto(view, cursor);
    }

    /**
     * Bind name.
     *
     * @param view the view
     * @param cursor the cursor
     */
    private void bindName(ContactListItemView view, Cursor cursor) {
        // Column 4 is the display name; bindPhoto reads the same column for the placeholder.
        view.showDisplayName(cursor, 4,
                getContactNameDisplayOrder());
    }

    /**
     * Bind photo.
     *
     * @param view the view
     * @param cursor the cursor
     */
    private void bindPhoto(final ContactListItemView view, Cursor cursor) {
        // A null or zero photo id in column 7 means no thumbnail, so the photo URI in column 2 is
        // tried instead.
        long photoId = 0L;
        if (!cursor.isNull(7)) {
            photoId = cursor.getLong(7);
        }
        if (photoId != 0L) {
            getPhotoLoader().loadThumbnail(view.getPhotoView(), photoId, false, null);
        } else {
            String photoUriString = cursor.getString(2);
            final Uri photoUri = photoUriString == null ? null : Uri.parse(photoUriString);
            ContactPhotoManager.DefaultImageRequest defaultImageRequest = null;
            // Without a photo URI, a default image request is built from the display name (column
            // 4) and lookup key (column 3), so the loader can draw a placeholder for this contact.
            if (photoUri == null) {
                String displayName = cursor.getString(4);
                String lookupKey = cursor.getString(3);
                defaultImageRequest = new ContactPhotoManager.DefaultImageRequest(displayName, lookupKey);
            }
            getPhotoLoader().loadDirectoryPhoto(view.getPhotoView(), photoUri, false, defaultImageRequest);
        }
    }

    /**
     * Gets the contact id.
     *
     * @param position the position
     * @return the contact id
     */
    public long getContactId(int position) {
        // getItem moves the adapter cursor to position; column 1 holds the contact id.
        Cursor c = (Cursor)getItem(position);
        return c.getLong(1);
    }

    /**
     * Sets the photo loader.
     *
     * @param photoLoader the new photo loader
     */
    public void setPhotoLoader(ContactPhotoManager photoLoader) {
        mPhotoManager = photoLoader;
    }

    /**
     * Enable quick contact.
     *
     * @param enableQuickContact the enable quick contact
     */
    public void enableQuickContact(boolean enableQuickContact) {
        mIsQuickContactEnabled = enableQuickContact;
    }

    /**
     * Gets the photo loader.
     *
     * @return the photo loader
     */
    public ContactPhotoManager getPhotoLoader() {
        // Null until setPhotoLoader is called; bindPhoto calls it for every row, so it must be set
        // before binding.
        return mPhotoManager;
    }

    /**
     * Gets the contact name display order.
     *
     * @return the contact name display order
     */
    public int getContactNameDisplayOrder() {
        return mDisplayOrder;
    }

    /**
     * Sets the contact name display order.
     *
     * @param displayOrder the new contact name display order
     */
    public void setContactNameDisplayOrder(int displayOrder) {
        // Read on every bindName, so a change shows on the next bind.
        mDisplayOrder = displayOrder;
    }
}
