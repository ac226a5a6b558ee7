/*
 * A contact row built in code from a square photo, a block with the name above the number that
 * takes the spare width, and a directory mark that starts hidden. Callers set the name, number,
 * photo side and mark. An empty name falls back to the text from setUnknownNameText, and an empty
 * number hides its line. Showing the mark hides the photo but keeps its space.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.contacts.R;

/**
 * One contact row: photo, name, phone number, and a directory mark for directories.
 */
public class ContactListItemView extends LinearLayout {
    public enum PhotoPosition { LEFT, RIGHT }

    private final ImageView mPhotoView;
    private final TextView mNameView;
    private final TextView mPhoneView;
    private final TextView mDirectoryView;
    private CharSequence mUnknownNameText;

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding is a quarter of the photo size; for example, a 48px photo gives 12px around the
        // row and between the photo and the text.
        int size = getResources().getDimensionPixelSize(R.dimen.contact_list_photo_size);
        int pad = size / 4;
        setPadding(pad, pad, pad, pad);
        mPhotoView = new ImageView(context);
        mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPhotoView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        mNameView = new TextView(context);
        mNameView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        mPhoneView = new TextView(context);
        texts.addView(mNameView);
        texts.addView(mPhoneView);
        // Zero width with weight 1 lets the text block fill whatever the photo and the mark leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDirectoryView = new TextView(context);
        mDirectoryView.setText(R.string.net_contact_directory_mark);
        mDirectoryView.setVisibility(GONE);
        addView(mDirectoryView);
    }

    /**
     * Passing true puts the photo on the right, and false puts it on the left.
     */
    public static PhotoPosition getDefaultPhotoPosition(boolean opposite) {
        return opposite ? PhotoPosition.RIGHT : PhotoPosition.LEFT;
    }

    public void setPhotoPosition(PhotoPosition position) {
        // After the photo is removed, getChildCount is the end index; for example, 3 children
        // become 2, and re-adding at index 2 puts the photo after the directory mark.
        removeView(mPhotoView);
        addView(mPhotoView, position == PhotoPosition.LEFT ? 0 : getChildCount());
    }

    /** There is no quick contact badge here; the row is always a plain photo. */
    public void setQuickContactEnabled(boolean enabled) {
    }

    public void setUnknownNameText(CharSequence text) {
        mUnknownNameText = text;
    }

    public void setDisplayName(CharSequence name) {
        // A null or empty name shows the unknown-name text, which stays null, and so leaves the
        // view blank, until setUnknownNameText is called.
        mNameView.setText(TextUtils.isEmpty(name) ? mUnknownNameText : name);
    }

    public void showDisplayName(Cursor cursor, int nameColumnIndex, int displayOrder) {
        // displayOrder is not used; the name always comes from the given column.
        setDisplayName(cursor.getString(nameColumnIndex));
    }

    public void setPhoneNumber(String number) {
        mPhoneView.setText(number);
        // An empty number takes no space, so the name alone fills the text block.
        mPhoneView.setVisibility(TextUtils.isEmpty(number) ? GONE : VISIBLE);
    }

    /** A directory shows its mark instead of a photo. */
    public void setDirectoryIndicatorShown(boolean shown) {
        mDirectoryView.setVisibility(shown ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the photo's space, so the text stays in line with rows
        // that have photos.
        mPhotoView.setVisibility(shown ? INVISIBLE : VISIBLE);
    }

    public ImageView getPhotoView() {
        return mPhotoView;
    }
}
