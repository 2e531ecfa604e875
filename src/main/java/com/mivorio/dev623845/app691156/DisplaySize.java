package com.mivorio.dev623845.app691156;

import android.util.DisplayMetrics;

/**
 * The bound that ImageLoader decodes to: the display's longer side, in pixels.
 */
final class DisplaySize {
    private DisplaySize() {
    }

    static int getLongerSide() {
        DisplayMetrics metrics = MivorioApplication.getAppContext().getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
