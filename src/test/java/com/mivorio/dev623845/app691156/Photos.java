/*
 * Shared test helpers that check a picture's colour against the expected photo, pull one item out
 * of a view's long-press menu, read a stream fully and confirm that a shared content URI yields
 * the asset's own bytes.
 */
package com.mivorio.dev623845.app691156;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The placeholder photos' colours, in the order of the photo arrays, and what the tests read
 * of the screens.
 */
final class Photos {
    /**
     * Entries are RGB without alpha; Color.red, green and blue read only their own byte, so the
     * missing alpha never affects the checks.
     */
    static final int[] COLOURS = {0xF06292, 0x1E88E5, 0x43A047, 0xFB8C00};
    static final String FOLDER = "Gallery214841/gallery_691156_623845_214841/";

    private Photos() {
    }

    static void assertColour(int index, Bitmap bitmap) {
        // Only the centre pixel is sampled, and a tolerance below 10 per channel absorbs JPEG and
        // scaling error; for example, red 0xF0 (240) passes for any value from 231 to 249.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int expected = COLOURS[index];
        String message = "photo " + index + " shows #" + Integer.toHexString(pixel);
        assertTrue(message, Math.abs(Color.red(pixel) - Color.red(expected)) < 10);
        assertTrue(message, Math.abs(Color.green(pixel) - Color.green(expected)) < 10);
        assertTrue(message, Math.abs(Color.blue(pixel) - Color.blue(expected)) < 10);
    }

    static void assertColour(int index, Drawable drawable) {
        assertNotNull("photo " + index + " is blank", drawable);
        // A drawable that is not a BitmapDrawable fails here with a ClassCastException rather than
        // an assertion message.
        assertColour(index, ((BitmapDrawable) drawable).getBitmap());
    }

    /** The long-press menu of a view, as the framework builds it, with the item of a group. */
    static MenuItem longPressItem(View view, int groupId) {
        ContextMenu menu = new ContextMenuBuilder(view.getContext());
        // createContextMenu makes the view's listener fill the menu, which for a grid cell is the
        // activity's own menu code, so the items are the ones a real long-press gives.
        view.createContextMenu(menu);
        // The first item in the group is returned, so a group is expected to hold one item per
        // menu.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item of group " + groupId);
    }

    static byte[] read(InputStream in) throws IOException {
        // The stream passed in is closed here, so callers hand over ownership and must not reuse
        // it.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The shared URI opens, through the app's provider, to the asset's own bytes. */
    static void assertSharesAsset(Context context, Uri uri, String asset) throws IOException {
        // The authority is the provider's full class name and the path is the asset's path, so the
        // URI names the asset directly.
        assertEquals("content://com.mivorio.dev623845.app691156.provider.FileAssetProvider/" + FOLDER + asset,
                uri.toString());
        assertTrue(java.util.Arrays.equals(read(context.getAssets().open(FOLDER + asset)),
                read(context.getContentResolver().openInputStream(uri))));
    }
}
