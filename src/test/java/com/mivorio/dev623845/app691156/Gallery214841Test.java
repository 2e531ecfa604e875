/*
 * Robolectric tests that reach the gallery screen the way a user does, through the dashboard, then
 * check the thumbnail grid, the tap into a photo, the long-press share and the long-press
 * wallpaper flow with its storage permission. Every test starts from openFromDashboard, so each
 * depends on the dashboard's first cell leading here. Photos supplies the colour checks, the
 * context-menu items and the byte comparisons, and Await holds a test until thumbnails loaded off
 * the UI thread have arrived.
 */
package com.mivorio.dev623845.app691156;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery214841Test {

    /**
     * Building the activity from the intent the click started, rather than from a bare intent,
     * gives it whatever extras the dashboard puts in; setup() runs it through create, start and
     * resume so the grid is laid out before the tests read it.
     */
    private static Gallery214841 openFromDashboard() {
        MainActivity dashboard = DashboardTest.launch();
        RecyclerView grid = dashboard.findViewById(R.id.recycler);
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(Gallery214841.class, intent).setup().get();
    }

    @Test
    public void indexShowsEveryThumbnailAndATapOpensThatPhoto() throws Exception {
        Gallery214841 activity = openFromDashboard();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // 320 x 470 px: a third of the shorter side is 106 px, which fits 3.02 times, so 4 columns.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        int count = activity.getResources().getStringArray(R.array.Gallery214841_photo_index_files).length;
        // Equal counts hold only while every index entry fits on screen at once, because a
        // RecyclerView lays out and keeps children just for visible positions.
        assertEquals(count, grid.getChildCount());
        // Thumbnails are set after a background load, so the colours are checked only once every
        // drawable is in place.
        Await.until(() -> {
            for (int i = 0; i < count; i++) {
                if (thumbnail(grid, i).getDrawable() == null) return false;
            }
            return true;
        });
        for (int i = 0; i < count; i++) {
            Photos.assertColour(i, thumbnail(grid, i).getDrawable());
        }

        grid.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery214841_Content.class.getName(), detail.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from position 0; the tapped cell is
        // position 1, so 1 is expected.
        assertEquals(1, detail.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressSharesThePressedPhoto() throws Exception {
        Gallery214841 activity = openFromDashboard();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Cell 2 is the third photo, which COLOURS lists as green, so the shared stream must hold
        // green.jpg; group 3 picks that cell's share item out of the menu.
        assertTrue(activity.onContextItemSelected(Photos.longPressItem(grid.getChildAt(2), 3)));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Photos.assertSharesAsset(activity, send.getParcelableExtra(Intent.EXTRA_STREAM), "green.jpg");
    }

    @Test
    public void longPressWallpaperAsksForStorageThenSavesACopyAndOffersSetAs() throws Exception {
        Gallery214841 activity = openFromDashboard();
        ShadowActivity shadow = shadowOf(activity);
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With the rationale flag set, the activity must explain before asking, which is why no
        // request exists until the dialog's OK is clicked.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        RecyclerView grid = activity.findViewById(R.id.recycler);

        // Denied before: the rationale comes first, and its OK asks.
        assertTrue(activity.onContextItemSelected(Photos.longPressItem(grid.getChildAt(1), 1)));
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertEquals(null, shadow.getLastRequestedPermission());
        ((android.support.v7.app.AlertDialog) rationale).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler work is posted to the main looper, so it is run before the request
        // is read.
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(permission), Arrays.asList(request.requestedPermissions));

        // Refused: nothing is saved. Granted: the copy, its MediaStore row and the set-as chooser.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Pink Wallpaper");
        assertFalse(new File(folder, "wallpaper.jpg").exists());
        // The shadow's grant is needed as well as the result callback, because the second
        // long-press further down goes straight to saving only if the permission is already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Cell 1 is the blue photo, so the saved copy must match blue.jpg.
        assertSetAsOffered(activity, new File(folder, "wallpaper.jpg"));

        // Granted already: straight to the next free name.
        activity.onContextItemSelected(Photos.longPressItem(grid.getChildAt(1), 1));
        // The first copy is kept, so the second save takes the suffixed name wallpaper1.jpg.
        assertSetAsOffered(activity, new File(folder, "wallpaper1.jpg"));
    }

    /**
     * The copy is compared with blue.jpg only, so this helper fits long-presses on cell 1; it also
     * checks that the chooser wraps an ATTACH_DATA intent whose data is a row in the external
     * images MediaStore table.
     */
    private static void assertSetAsOffered(Gallery214841 activity, File copy) throws Exception {
        assertTrue(Arrays.equals(Photos.read(activity.getAssets().open(Photos.FOLDER + "blue.jpg")),
                Photos.read(new java.io.FileInputStream(copy))));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        Uri row = attach.getData();
        assertTrue(row.toString().startsWith("content://media/external/images/media"));
    }

    private static ImageView thumbnail(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so a
        // thumbnail off screen ends the test with a NullPointerException.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }
}
