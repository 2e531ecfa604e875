/*
 * Test-only placeholder. Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
 * its method signatures, so WallpaperManager fails to load on SDK 35 without it. Nothing calls it.
 */
package android.app.wallpaper;

/**
 * Has no members; only its presence on the test classpath matters when the class is loaded.
 */
public final class WallpaperDescription {
}
