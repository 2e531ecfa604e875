/*
 * Stand-in for the ad service, which is not rebuilt here: it loads and shows no ad, and leaves the
 * ad layout as it is.
 */
package com.mivorio.dev623845.app691156;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {
    private AdLoader() {
    }

    public static void init() {
    }

    public static void show(Activity activity, LinearLayout adLayout, AdConfig.Position position) {
    }
}
