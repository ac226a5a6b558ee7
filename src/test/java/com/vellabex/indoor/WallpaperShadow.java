package com.vellabex.indoor;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and cannot be loaded
 * on SDK 35; this one records the resource wallpaper instead.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    static int sResource;

    @Implementation
    protected int setResource(int resid, int which) {
        sResource = resid;
        return 1;
    }

    @Resetter
    public static void reset() {
        sResource = 0;
    }
}
