/*
 * Stores the application context in a static field during Application.onCreate.
 */
package com.mivorio.dev623845.app691156;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own, such as
 * FileAssetProvider's error message.
 */
public class MivorioApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line has run, so its callers must come after
        // Application.onCreate.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
