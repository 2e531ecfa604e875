/*
 * Reads the adaptive-column flag from the boolean resources and the display's pixel sides from the
 * current DisplayMetrics. Each call reads the metrics afresh.
 */
package com.mivorio.dev623845.app691156;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * What ColumnGridLayoutManager plans its columns from, and the bound that ImageLoader decodes to.
 */
final class DisplayUtils {
    private DisplayUtils() {
    }

    static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /**
     * The display's width in portrait, which is its shorter side.
     */
    static int getReferenceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The minimum is the same in both orientations: a 1080 x 1920 display gives 1080 whether
        // it is held upright or turned.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The display's longer side, in pixels.
     */
    static int getLongerSide(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
