/*
 * Turns a programmable key into an action by reading the key at the given index from the DSS key
 * manager. If the key holds a number, a call to it is placed on the key's line; otherwise the
 * indoor management settings screen opens.
 */
package com.vellabex.indoor;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.contacts.common.CallUtil;

import vellabex.api.dsskey.FvlDSSBlfKey;
import vellabex.api.dsskey.FvlDSSKeyManager;

public class IndoorDssKeyUtils {
    public static void callDssKey(Activity context, int index) {
        final FvlDSSKeyManager dm = FvlDSSKeyManager.getInstance();
        // The key is cast to the BLF type without a check, so a key of another type throws
        // ClassCastException; a null key makes the method do nothing.
        FvlDSSBlfKey key = (FvlDSSBlfKey) dm.getDSSKey(index);
        if (key != null) {
            String number = key.getNumber();
            int lineIndex = key.getLine();
            if (!TextUtils.isEmpty(number)) {
                context.startActivity(CallUtil.getCallIntent(number, lineIndex, true));
            } else {
                context.startActivity(new Intent("com.vellabex.settings.action.INDOOR_MANAGEMENT"));
            }
        }
    }
}
