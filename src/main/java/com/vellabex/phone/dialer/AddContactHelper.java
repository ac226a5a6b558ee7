package com.vellabex.phone.dialer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * The dialer's add-contact button: shown while a number is typed, it opens the contact editor
 * with that number.
 */
public class AddContactHelper implements TextWatcher, View.OnClickListener {
    private final View mButton;
    private final TextView mInputView;

    /** The loader manager is not needed: the button depends on the typed text only. */
    public AddContactHelper(View button, TextView inputView, LoaderManager loaderManager) {
        mButton = button;
        mInputView = inputView;
        mButton.setOnClickListener(this);
    }

    public void start() {
        mInputView.addTextChangedListener(this);
        update();
    }

    public void stop() {
        mInputView.removeTextChangedListener(this);
    }

    private void update() {
        mButton.setVisibility(TextUtils.isEmpty(mInputView.getText()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mInputView.getText().toString());
        try {
            v.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No contact editor on this device.
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
