package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its methods, and the
 * SDK 35 android-all jar lacks it; this empty class lets that shadow load, so WallpaperManager
 * works under SDK 35 (IndoorLauncher sets the wallpaper on every start).
 */
public final class WallpaperDescription {
}
