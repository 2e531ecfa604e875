/*
 * Reads the numeric app id from the integer resources and handles the rate_app menu item. It opens
 * a market: URI built from the running package name. Any other item gets false, so the caller can
 * go on to its own handling.
 */
package com.mivorio.dev623845.app691156;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

/**
 * The app's identity: its numeric id, and the dashboard menu item that opens its store page.
 */
public final class AppIdProvider {
    private AppIdProvider() {
    }

    public static int getAppId(Context context) {
        return context.getResources().getInteger(R.integer.app_id);
    }

    /**
     * Opens this app's store page by its package name; false for items that are not its own.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        // Any other item id returns here, before anything is started, so a caller that gets false
        // has launched nothing.
        if (item.getItemId() != R.id.rate_app) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
        return true;
    }
}
