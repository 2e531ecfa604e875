/*
 * Stand-in for the ad service's settings, which are not rebuilt here: only the ad positions that
 * the app names.
 */
package com.mivorio.dev623845.app691156;

public final class AdConfig {
    private AdConfig() {
    }

    public enum Position {
        CONTENT
    }
}
