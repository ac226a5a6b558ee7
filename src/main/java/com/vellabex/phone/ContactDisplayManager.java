/*
 * Fills caller views from a call's number profile. A ViewHolder gathers whichever name, number and
 * photo views a layout has, plus two display options. display then writes into each view that is
 * set and skips the rest. One instance is cached for the application context.
 */
package com.vellabex.phone;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellabex.R;

import vellabex.api.call.FvlCall;
import vellabex.api.call.FvlNumberProfile;

/**
 * Shows a call's caller (display name, number, photo) in the views of a ViewHolder.
 */
public class ContactDisplayManager {
    private static ContactDisplayManager sInstance;

    private final Context mContext;

    private ContactDisplayManager(Context context) {
        mContext = context;
    }

    public static synchronized ContactDisplayManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilt only when a different application context arrives; otherwise the same instance
        // is reused.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new ContactDisplayManager(app);
        }
        return sInstance;
    }

    public ViewHolder displayHolder() {
        return new ViewHolder();
    }

    /**
     * Name view: the display name; when there is none it shows the number, or is hidden with
     * setHideNameWhenEmpty(true). Number view: the number. Photo view: the placeholder photo.
     */
    public void display(FvlCall call, ViewHolder holder) {
        // A null call or a missing profile leaves both strings empty, so the name view shows an
        // empty number or is hidden.
        FvlNumberProfile profile = call == null ? null : call.getNumberProfile();
        String number = profile == null ? "" : profile.getDialedNumber();
        String name = profile == null ? "" : profile.getDisplayName();
        if (holder.mNameView != null) {
            // TextUtils.isEmpty treats a null display name as empty too. Example: no name, number
            // 1001 and hiding off give a visible name view reading 1001.
            if (!TextUtils.isEmpty(name)) {
                holder.mNameView.setText(name);
                holder.mNameView.setVisibility(View.VISIBLE);
            } else if (holder.mHideNameWhenEmpty) {
                // The text is cleared before hiding so a name from an earlier call bound to this
                // view does not linger.
                holder.mNameView.setText("");
                holder.mNameView.setVisibility(View.GONE);
            } else {
                holder.mNameView.setText(number);
                holder.mNameView.setVisibility(View.VISIBLE);
            }
        }
        if (holder.mNumberView != null) {
            holder.mNumberView.setText(number);
        }
        if (holder.mPhotoView != null) {
            // The photo is always the placeholder drawable; no caller photo is looked up.
            holder.mPhotoView.setImageResource(R.drawable.ic_phone_contact_photo);
            // A wallpaper photo fills its view; otherwise it is shown whole.
            holder.mPhotoView.setScaleType(holder.mWallPaperPhoto
                    ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * A new holder is made per bind through displayHolder; the with methods return the holder for
     * chaining, while the two setters return nothing.
     */
    public static class ViewHolder {
        private TextView mNameView;
        private TextView mNumberView;
        private ImageView mPhotoView;
        /**
         * Both options default to false: the photo is fitted whole and an empty name falls back to
         * the number.
         */
        private boolean mWallPaperPhoto;
        private boolean mHideNameWhenEmpty;

        public ViewHolder withNameTextView(TextView view) {
            mNameView = view;
            return this;
        }

        public ViewHolder withNumberTextView(TextView view) {
            mNumberView = view;
            return this;
        }

        public ViewHolder withPhotoView(ImageView view) {
            mPhotoView = view;
            return this;
        }

        public void setWallPaperPhoto(boolean wallPaper) {
            mWallPaperPhoto = wallPaper;
        }

        public void setHideNameWhenEmpty(boolean hide) {
            mHideNameWhenEmpty = hide;
        }
    }
}
