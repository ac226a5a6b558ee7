package com.vellabex.indoor.settings;

import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.vellabex.indoor.R;
import com.vellabex.settings.preference.SettingsPreferenceFragment;

import vellabex.api.call.FvlCall;
import vellabex.api.dsskey.FvlDSSBlfKey;
import vellabex.api.dsskey.FvlDSSKeyManager;

public class IndoorManagementSettings extends SettingsPreferenceFragment implements Preference.OnPreferenceChangeListener {

  private Preference mManagementPref;
  private Preference mSecurityGuardPref;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.settings_indoor_manager);
    mManagementPref = findPreference("indoor_management");
    mSecurityGuardPref = findPreference("indoor_security_guard");
    // Both keys must exist in the preference XML, because findPreference results are used without
    // a null check.
    mManagementPref.setOnPreferenceChangeListener(this);
    mSecurityGuardPref.setOnPreferenceChangeListener(this);
  }

  /**
   * newValue is cast to String, so both preferences must report string values. The method returns
   * true for any preference, which lets the framework keep the new value even when neither branch
   * matched.
   */
  @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
    if (preference == mManagementPref) {
      String number = (String) newValue;
      FvlDSSKeyManager keyManager = FvlDSSKeyManager.getInstance();
      // The constructor argument and the setDSSKey slot are both 1 here and both 2 in the next
      // branch; each slot is rebuilt from scratch on every change.
      FvlDSSBlfKey blfKey = new FvlDSSBlfKey(1);
      blfKey.setNumber(number);
      blfKey.setLine(1);
      blfKey.setMedia(FvlCall.MediaType.VIDEO.value());
      keyManager.setDSSKey(1, blfKey);
    } else if (preference == mSecurityGuardPref) {
      String number = (String) newValue;
      FvlDSSKeyManager keyManager = FvlDSSKeyManager.getInstance();
      FvlDSSBlfKey blfKey = new FvlDSSBlfKey(2);
      blfKey.setNumber(number);
      blfKey.setLine(1);
      blfKey.setMedia(FvlCall.MediaType.VIDEO.value());
      keyManager.setDSSKey(2, blfKey);
    }
    return true;
  }
}
