package com.vellabex.settings.preference;

import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Base of every settings screen that SettingsActivity hosts.
 */
public abstract class SettingsPreferenceFragment extends PreferenceFragmentCompat {
}
