package com.android.contacts.common;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.android.contacts.R;

import vellabex.api.FvlApplication;

/**
 * Puts contact photos into image views. There is no photo store here, so every contact without a
 * photo uri shows the default placeholder.
 */
public class ContactPhotoManager {
    private static ContactPhotoManager sInstance;
    private static Object sApplication;

    public static synchronized ContactPhotoManager getInstance(Context context) {
        if (sInstance == null || sApplication != FvlApplication.getInstance()) {
            sApplication = FvlApplication.getInstance();
            sInstance = new ContactPhotoManager();
        }
        return sInstance;
    }

    /** What to draw when a contact has no photo. */
    public static class DefaultImageRequest {
        public String displayName;
        public String identifier;
        public int contactType;

        public DefaultImageRequest() {
        }

        public DefaultImageRequest(String displayName, String identifier) {
            this.displayName = displayName;
            this.identifier = identifier;
        }
    }

    public void loadThumbnail(ImageView view, long photoId, boolean darkTheme, DefaultImageRequest request) {
        applyDefaultImage(view, request);
    }

    /** The header photo of a contact known only by name. */
    public void loadThumbnail(ImageView view, String displayName) {
        applyDefaultImage(view, new DefaultImageRequest(displayName, displayName));
    }

    public void loadDirectoryPhoto(ImageView view, Uri photoUri, boolean darkTheme, DefaultImageRequest request) {
        if (photoUri != null) {
            view.setImageURI(photoUri);
        } else {
            applyDefaultImage(view, request);
        }
    }

    private void applyDefaultImage(ImageView view, DefaultImageRequest request) {
        view.setImageResource(R.drawable.contacts_default_photo);
        view.setContentDescription(request != null ? request.displayName : null);
    }
}
