/*
 * A test helper that polls a condition from the test thread.
 */
package com.mivorio.dev623845.app691156;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for ImageLoader's worker thread: runs what it posts to the main looper until the
 * condition holds.
 */
final class Await {
    private Await() {
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 250 rounds of 20 ms, about five seconds; each round sleeps first to give
        // the worker time, then idles the main looper.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so one met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
