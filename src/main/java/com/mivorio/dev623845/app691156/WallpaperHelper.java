/*
 * Wraps the intent queries and launches for setting a wallpaper. Two checks ask the package
 * manager, through the stored application context, whether any activity resolves an intent. One
 * call starts an ACTION_SET_WALLPAPER chooser with a title from the resources.
 */
package com.mivorio.dev623845.app691156;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The ways to set a wallpaper besides the ATTACH_DATA chooser.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * Whether the "set as" chooser is preferred over writing the wallpaper directly: some app
     * takes an image through ACTION_ATTACH_DATA.
     */
    public static boolean prefersChooser() {
        return isTaken(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * Whether some app takes Intent.ACTION_SET_WALLPAPER.
     */
    public static boolean hasAlternatePicker() {
        return isTaken(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openAlternatePicker(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }

    private static boolean isTaken(Intent intent) {
        Context context = MivorioApplication.getAppContext();
        // Flags 0 applies no match filtering. An empty list means no installed activity handles
        // the intent; the gallery test adds one with addResolveInfoForIntent.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
