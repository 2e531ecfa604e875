/*
 * Two static helpers. One asks the system WallpaperManager, through the stored application
 * context, whether wallpapers are unavailable; the other builds a plain-text share chooser with
 * the app name and a store link for the running package.
 */
package com.mivorio.dev623845.app691156;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * True where this device can't take a wallpaper, so the wallpaper actions are not offered.
     */
    public static boolean isSupported() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
        // Each check is guarded by SDK level: isWallpaperSupported exists from M and
        // isSetWallpaperAllowed from N, so below M the result is always false.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed());
    }

    /**
     * A chooser to share the app's name and its store link.
     */
    public static Intent createShareIntent(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The link ends with the running package name, which the dashboard test checks by its
        // "id=" suffix.
        intent.putExtra(Intent.EXTRA_TEXT, appName + " https://play.google.com/store/apps/details?id="
                + context.getPackageName());
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }
}
