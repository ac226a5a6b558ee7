/*
 * Checks whether the app holds every permission in a list; isGranted returns false at the first
 * one not granted, so an empty array yields true.
 */
package com.vellabex.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionCheck {

    /** What placing a call needs. */
    public static final String[] MAIN_PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };

    public static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            // ContextCompat gives the same answer on releases without runtime permissions, where
            // install-time grants count.
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
