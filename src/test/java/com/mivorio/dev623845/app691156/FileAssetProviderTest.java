/*
 * Checks FileAssetProvider through the app's ContentResolver: the MIME type and query columns of
 * an asset under Photos.FOLDER, a query for a missing name that still returns a row but no size
 * column, and a failing open whose message names the URI.
 */
package com.mivorio.dev623845.app691156;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * Paths after this authority are used as asset paths, as the pink.jpg case shows by reading
     * the same path from the assets.
     */
    private static final String BASE = "content://com.mivorio.dev623845.app691156.provider.FileAssetProvider/";

    @Test
    public void queryDescribesTheAssetAndLeavesOutTheSizeOfAMissingOne() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(BASE + Photos.FOLDER + "pink.jpg");
        assertEquals("image/jpeg", resolver.getType(uri));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("pink.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
            // The expected size is the asset's own byte count, read in full, so the test follows
            // the file if the asset changes.
            long size = Photos.read(RuntimeEnvironment.getApplication().getAssets().open(Photos.FOLDER + "pink.jpg")).length;
            assertEquals(size, cursor.getLong(cursor.getColumnIndex("_size")));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }
        try (Cursor cursor = resolver.query(Uri.parse(BASE + "missing.jpg"), null, null, null, null)) {
            // -1 means the column is absent: a missing asset's row leaves _size out instead of
            // reporting 0.
            assertEquals(-1, cursor.getColumnIndex("_size"));
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
        }
    }

    @Test
    public void openingAMissingAssetNamesItsUri() throws Exception {
        Uri uri = Uri.parse(BASE + "missing.jpg");
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            // The expected text is unable_to_open_file formatted with the full URI.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
    }
}
