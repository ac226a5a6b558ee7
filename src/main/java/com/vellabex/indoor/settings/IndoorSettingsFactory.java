/*
 * Adds indoor-specific screens to the base settings factory, keyed by intent action: it supplies
 * the fragment, title, back intent and password requirement for those actions. Each method reads
 * the action null-safely, treating a null intent as a null action. It handles its own actions
 * first and hands every other action to the superclass. create is the entry point and returns the
 * factory typed as the base class.
 */
package com.vellabex.indoor.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vellabex.indoor.R;
import com.vellabex.indoor.dnd.IndoorDndSettingsFragment;
import com.vellabex.settings.SettingsFactory;

public class IndoorSettingsFactory extends SettingsFactory {

  /**
   * Both action constants are matched in getSettingsFragment and getTitle, so adding a screen
   * means handling its action in both places.
   */
  public static final String ACTION_INDOOR_DND = "com.vellabex.settings.action.INDOOR_DND";

  public static final String ACTION_INDOOR_MANAGEMENT =
      "com.vellabex.settings.action.INDOOR_MANAGEMENT";

  protected IndoorSettingsFactory(Context context) {
    super(context);
  }

  public static SettingsFactory create(Context context) {
    return new IndoorSettingsFactory(context);
  }

  @Override public Fragment getSettingsFragment(Intent intent) {
    String action = intent != null ? intent.getAction() : null;
    // The constant is the receiver of equals, so a null action simply fails every comparison and
    // reaches the superclass.
    if (ACTION_INDOOR_DND.equals(action)) {
      return new IndoorDndSettingsFragment();
    } else if (ACTION_INDOOR_MANAGEMENT.equals(action)) {
      return new IndoorManagementSettings();
    }
    return super.getSettingsFragment(intent);
  }

  @Override public Intent getBackIntent(Intent intent) {
    String action = intent != null ? intent.getAction() : null;
    // For these two actions the back intent is forced to null, whatever the superclass would
    // return.
    if ("com.vellabex.settings.action.ACCOUNT1".equals(action)
        || "com.vellabex.settings.action.BLACK".equals(action)) {
      return null;
    }
    return super.getBackIntent(intent);
  }

  @Override public String getTitle(Intent intent) {
    String action = intent != null ? intent.getAction() : null;
    if (ACTION_INDOOR_DND.equals(action)) {
      return mContext.getString(R.string.indoor_settings_dnd);
    } else if (ACTION_INDOOR_MANAGEMENT.equals(action)) {
      return mContext.getString(R.string.indoor_settings_management);
    } else if ("com.vellabex.settings.action.ACCOUNT1".equals(action)) {
      return mContext.getString(R.string.settings_title_account);
    }
    return super.getTitle(intent);
  }

  @Override public boolean isPasswordProtected(Intent intent) {
    String action = intent != null ? intent.getAction() : null;
    // Exactly these four actions always require a password; any other action, including a null
    // one, follows the superclass decision.
    if ("com.vellabex.settings.action.ACCOUNT1".equals(action)
        || "com.vellabex.settings.action.SIP_HOTSPOT".equals(action)
        || "com.vellabex.settings.action.FEATURE".equals(action)
        || "com.vellabex.settings.action.BLACK".equals(action)) {
      return true;
    }
    return super.isPasswordProtected(intent);
  }
}
