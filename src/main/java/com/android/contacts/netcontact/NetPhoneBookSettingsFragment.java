/*
 * Builds a form in code for one network phone book and writes it back on pause. newInstance checks
 * the intent and stores the LDAP flag and the book index in the arguments. onCreateView picks the
 * LDAP or XML key and label arrays, then adds a label and an EditText for each key in the same
 * order, filled from the config store. onPause walks the same keys, turns the port into a number,
 * stores each value under the book index, then applies and saves once. mKeys and mEdits share
 * indexes, and both are set only in onCreateView, which onPause relies on.
 */
package com.android.contacts.netcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.contacts.R;

import vellabex.api.config.FvlConfigManager;
import vellabex.api.phonebook.FvlLdapPhoneBookConfig;
import vellabex.api.phonebook.FvlPhoneBookManager;
import vellabex.api.phonebook.FvlXmlPhoneBookConfig;

/**
 * Settings of one network phone book (EXTRA_CONFIG_INDEX "server_id", from 1): name and address of
 * an XML book, or title, server, port, base, user and password of an LDAP book. Each field's
 * EditText is tagged with its config key; the values are written to the config store on pause.
 */
public class NetPhoneBookSettingsFragment extends Fragment {
    private static final String ARG_LDAP = "ldap";
    private static final String ARG_INDEX = "index";

    /**
     * Keys and labels are parallel arrays: key i is shown with label i, so a new field must be
     * added to both at the same position.
     */
    private static final String[] XML_KEYS = { FvlXmlPhoneBookConfig.KEY_NAME, FvlXmlPhoneBookConfig.KEY_ADDRESS };
    private static final int[] XML_LABELS = { R.string.net_phone_book_name, R.string.net_phone_book_address };
    /**
     * The port is the only key in either list that is stored as a number; all other keys are
     * stored as strings.
     */
    private static final String[] LDAP_KEYS = { FvlLdapPhoneBookConfig.KEY_TITLE, FvlLdapPhoneBookConfig.KEY_SERVER,
            FvlLdapPhoneBookConfig.KEY_PORT, FvlLdapPhoneBookConfig.KEY_BASE,
            FvlLdapPhoneBookConfig.KEY_USER_NAME, FvlLdapPhoneBookConfig.KEY_PASSWORD };
    private static final int[] LDAP_LABELS = { R.string.net_phone_book_title, R.string.net_phone_book_server,
            R.string.net_phone_book_port, R.string.net_phone_book_base, R.string.net_phone_book_user,
            R.string.net_phone_book_password };

    private String[] mKeys;
    private EditText[] mEdits;
    private int mIndex;

    /** The screen for an EDIT_XML/EDIT_LDAP_NET_PHONE_BOOK intent, or null for another intent. */
    public static Fragment newInstance(Intent intent) {
        String action = intent.getAction();
        boolean ldap = NetContactSettings.ACTION_EDIT_LDAP_NET_PHONE_BOOK.equals(action);
        // A missing index reads as 0, which the range check below rejects, because valid books run
        // from 1 to MAX_BOOKS.
        int index = intent.getIntExtra(NetContactSettings.EXTRA_CONFIG_INDEX, 0);
        // Any action other than the two edit actions returns null, and so does an index outside
        // the range, so callers must handle null.
        if ((!ldap && !NetContactSettings.ACTION_EDIT_XML_NET_PHONE_BOOK.equals(action))
                || index < 1 || index > FvlPhoneBookManager.MAX_BOOKS) {
            return null;
        }
        Bundle args = new Bundle();
        args.putBoolean(ARG_LDAP, ldap);
        args.putInt(ARG_INDEX, index);
        NetPhoneBookSettingsFragment fragment = new NetPhoneBookSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        boolean ldap = getArguments().getBoolean(ARG_LDAP);
        mIndex = getArguments().getInt(ARG_INDEX);
        mKeys = ldap ? LDAP_KEYS : XML_KEYS;
        int[] labels = ldap ? LDAP_LABELS : XML_LABELS;
        mEdits = new EditText[mKeys.length];
        FvlConfigManager config = FvlConfigManager.getInstance();

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.detail_item_side_margin);
        form.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < mKeys.length; i++) {
            TextView label = new TextView(context);
            label.setText(labels[i]);
            form.addView(label);
            EditText edit = new EditText(context);
            edit.setSingleLine();
            edit.setTag(mKeys[i]);
            if (isPort(mKeys[i])) {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The port is read as a number through the LDAP config and shown as digits, not
                // read from the string store.
                edit.setText(String.valueOf(new FvlLdapPhoneBookConfig(mIndex).getPort()));
            } else {
                if (FvlLdapPhoneBookConfig.KEY_PASSWORD.equals(mKeys[i])) {
                    // Only the password field is masked.
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                edit.setText(config.getString(mKeys[i], mIndex));
            }
            form.addView(edit);
            mEdits[i] = edit;
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(form);
        return scroll;
    }

    @Override
    public void onPause() {
        super.onPause();
        FvlConfigManager config = FvlConfigManager.getInstance();
        for (int i = 0; i < mKeys.length; i++) {
            // Values are trimmed before they are stored, so spaces at either end are dropped.
            String value = mEdits[i].getText().toString().trim();
            if (isPort(mKeys[i])) {
                // Only 1 to 5 digits are kept as the port; anything else, for example an empty
                // box, "80a" or "123456", stores 389. The length check is needed because
                // isDigitsOnly returns true for an empty string, and "99999" still passes as it
                // is.
                config.setInt(mKeys[i], mIndex, TextUtils.isDigitsOnly(value) && value.length() > 0 && value.length() < 6
                        ? Integer.parseInt(value) : 389);
            } else {
                config.setString(mKeys[i], mIndex, value);
            }
        }
        // Runs once, after every field has been set, so all the values of the form are applied and
        // saved together.
        config.apply();
        config.save();
    }

    /**
     * Only LDAP_KEYS holds the port key, so the XML form never takes the number path.
     */
    private static boolean isPort(String key) {
        return FvlLdapPhoneBookConfig.KEY_PORT.equals(key);
    }
}
