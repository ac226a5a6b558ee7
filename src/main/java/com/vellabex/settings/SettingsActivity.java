/*
 * Builds one settings screen from the launching intent: onCreate asks the shared factory for a
 * title, then shows either the password dialog or the fragment. onBackPressed asks the same
 * factory where to go next. Every decision is a call on mFactory with getIntent(), so the factory
 * sees the same intent for the whole life of the activity.
 */
package com.vellabex.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.vellabex.indoor.R;

import vellabex.api.config.FvlConfigManager;

/**
 * Host of every com.vellabex.settings.action.* screen. The factory gives the fragment, title,
 * back intent and whether the admin password is asked first.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Config key read by getAdminPassword; when its value is unset or empty, the default below is
     * used instead.
     */
    public static final String KEY_ADMIN_PASSWORD = "Settings.AdminPassword";
    private static final String DEFAULT_ADMIN_PASSWORD = "admin";

    private SettingsFactory mFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFactory = SettingsFactory.getInstance(this);
        String title = mFactory.getTitle(getIntent());
        if (title != null) {
            setTitle(title);
        }
        // On recreation the fragment manager restores the fragment committed earlier, so the
        // dialog and the transaction are skipped; the title above is still set each time.
        if (savedInstanceState != null) {
            return;
        }
        if (mFactory.isPasswordProtected(getIntent())) {
            askPassword();
        } else {
            showSettings();
        }
    }

    public static String getAdminPassword() {
        String password = FvlConfigManager.getInstance().getString(KEY_ADMIN_PASSWORD);
        return TextUtils.isEmpty(password) ? DEFAULT_ADMIN_PASSWORD : password;
    }

    private void askPassword() {
        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Not cancelable, so back or an outside tap cannot dismiss the dialog, and the activity
        // leaves this state only through OK or Cancel.
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_password_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entered text must equal the stored password exactly; one wrong entry
                        // ends the activity with a toast, with no retry.
                        if (getAdminPassword().equals(input.getText().toString())) {
                            showSettings();
                        } else {
                            Toast.makeText(SettingsActivity.this, R.string.settings_password_wrong,
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void showSettings() {
        Fragment fragment = mFactory.getSettingsFragment(getIntent());
        // A null fragment, which the base factory gives for any action other than the two phone
        // book ones, closes the activity instead of leaving it empty.
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Nothing is popped here: the factory's back intent, if there is one, is started, and this
        // activity always finishes.
        Intent back = mFactory.getBackIntent(getIntent());
        if (back != null) {
            startActivity(back);
        }
        finish();
    }
}
