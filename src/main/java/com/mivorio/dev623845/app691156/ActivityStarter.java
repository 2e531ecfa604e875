/*
 * Hands a ready intent to the given activity's startActivity with no flags or checks; the grid
 * taps in MivorioRecyclerActivity go through it.
 */
package com.mivorio.dev623845.app691156;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that the app's own lists open.
 */
public final class ActivityStarter {
    private ActivityStarter() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
