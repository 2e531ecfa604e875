/*
 * Checks the photo detail screen Gallery214841_Content with native graphics, so real decoded
 * pixels can be compared. The tests open it at a page through index_position, wait for ImageLoader
 * with Await, and check the colour and texts on the page. They switch captions across pages and a
 * re-creation, and share the shown photo and set it from both menus. Subclasses that refuse the
 * set-as chooser or lose the first photo's asset drive the wallpaper fallbacks.
 */
package com.mivorio.dev623845.app691156;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery214841ContentTest {
    /**
     * The wallpaper action asks for this permission; the tests grant it on the application's
     * shadow, or answer the request by hand.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** A device where no app takes the "set as" chooser. */
    public static class NoSetAsApp extends Gallery214841_Content {
        @Override
        public void startActivity(Intent intent) {
            // Only a chooser wrapping ACTION_ATTACH_DATA fails; every other start, including the
            // SET_WALLPAPER chooser, goes through.
            Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (target != null && Intent.ACTION_ATTACH_DATA.equals(target.getAction())) {
                throw new ActivityNotFoundException();
            }
            super.startActivity(intent);
        }
    }

    /** The same device, where the photo's asset can't be read. */
    public static class UnreadablePhoto extends NoSetAsApp {
        /**
         * Made once and reused, so every lookup sees the same patched array.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null) {
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        // Works on a copy, so patching entry 0 touches only what this call
                        // returns.
                        String[] entries = super.getStringArray(id).clone();
                        if (id == R.array.Gallery214841_photo_files) {
                            // Only the first file name is replaced, so page 0 points at a missing
                            // asset while the titles and captions stay real.
                            entries[0] = "missing.jpg";
                        }
                        return entries;
                    }
                };
            }
            return resources;
        }
    }

    @Before
    public void resetToasts() {
        // Clears the recorded toasts, so the count and latest-toast checks start from none.
        ShadowToast.reset();
    }

    private static <T extends Gallery214841_Content> ActivityController<T> open(Class<T> type, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // A negative position leaves the extra out, which tests the screen's default.
        if (position >= 0) {
            intent.putExtra("index_position", position);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static View page(Gallery214841_Content activity, int position) {
        // pageRefs gives a fragment by position; only pages the pager still keeps can be
        // inspected.
        Fragment fragment = activity.pagerAdapter.pageRefs.get(position).get();
        return fragment.getView();
    }

    private static void assertPageShows(Gallery214841_Content activity, int position) throws Exception {
        View page = page(activity, position);
        ImageView photo = page.findViewById(R.id.photo);
        // The image arrives from ImageLoader's worker, so the test waits until a drawable is set.
        Await.until(() -> photo.getDrawable() != null);
        Photos.assertColour(position, photo.getDrawable());
        Resources res = activity.getResources();
        assertEquals(res.getStringArray(R.array.Gallery214841_photo_titles)[position],
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(res.getStringArray(R.array.Gallery214841_photo_captions)[position],
                ((TextView) page.findViewById(R.id.caption)).getText().toString());
    }

    @Test
    public void opensAtTheGivenPhotoAndASwipeShowsTheNext() throws Exception {
        Gallery214841_Content activity = open(Gallery214841_Content.class, 2).get();
        assertEquals(2, activity.pager.getCurrentItem());
        assertPageShows(activity, 2);

        activity.pager.beginFakeDrag();
        // A leftward drag of 70% of the page width moves towards the next page, and endFakeDrag
        // lets the pager settle.
        activity.pager.fakeDragBy(-0.7f * activity.pager.getWidth());
        activity.pager.endFakeDrag();
        // Idling the main looper finishes the settle and the page creation it starts.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(3, activity.pager.getCurrentItem());
        assertPageShows(activity, 3);

        Gallery214841_Content first = open(Gallery214841_Content.class, -1).get();
        assertEquals(0, first.pager.getCurrentItem());
        assertPageShows(first, 0);
    }

    @Test
    public void captionsItemSwitchesEveryPageAndTheStateSurvivesRecreation() {
        ActivityController<Gallery214841_Content> controller = open(Gallery214841_Content.class, 3);
        Gallery214841_Content activity = controller.get();
        // Opening at 3 also makes page 2 as the kept neighbour, so it can be checked too.
        assertCaptions(activity, 2, View.VISIBLE);

        shadowOf(activity).clickMenuItem(R.id.captions);
        // One click changes the shown page and its kept neighbour alike.
        assertCaptions(activity, 3, View.INVISIBLE);
        assertCaptions(activity, 2, View.INVISIBLE);

        // recreate destroys and rebuilds the activity; the fragments return from saved state with
        // their arguments, including the caption switch.
        activity = controller.recreate().get();
        shadowOf(activity.getMainLooper()).idle();
        assertCaptions(activity, 3, View.INVISIBLE);
        assertCaptions(activity, 2, View.INVISIBLE);
        // Pages made after the switch follow it too.
        activity.pager.setCurrentItem(0, false);
        shadowOf(activity.getMainLooper()).idle();
        assertCaptions(activity, 0, View.INVISIBLE);
        assertCaptions(activity, 1, View.INVISIBLE);

        shadowOf(activity).clickMenuItem(R.id.captions);
        assertCaptions(activity, 0, View.VISIBLE);
        assertCaptions(activity, 1, View.VISIBLE);
    }

    private static void assertCaptions(Gallery214841_Content activity, int position, int visibility) {
        // The message names the page, so a failure shows which position differed.
        assertEquals("page " + position, visibility, page(activity, position).findViewById(R.id.caption_panel).getVisibility());
    }

    @Test
    public void menuAndLongPressShareTheShownPhotoAndSetItAsWallpaper() throws Exception {
        Gallery214841_Content activity = open(Gallery214841_Content.class, 1).get();
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.share);
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Page 1's asset is blue.jpg, and the shared stream must be that asset.
        Photos.assertSharesAsset(activity, send.getParcelableExtra(Intent.EXTRA_STREAM), "blue.jpg");

        View photo = page(activity, 1).findViewById(R.id.photo);
        // As the checks that follow show, long-press item 3 shares and item 1 starts the wallpaper
        // action.
        assertTrue(activity.onContextItemSelected(Photos.longPressItem(photo, 3)));
        send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Photos.assertSharesAsset(activity, send.getParcelableExtra(Intent.EXTRA_STREAM), "blue.jpg");

        // No rationale due: the permission is asked for at once.
        assertTrue(activity.onContextItemSelected(Photos.longPressItem(photo, 1)));
        // The request is only recorded on the shadow; the grant and the result are then fed back
        // by hand.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the pending action goes on to the set-as chooser.
        Intent attach = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    }

    @Test
    public void withoutASetAsAppTheAlternatePickerOpensOrElseTheWallpaperIsSetDirectly() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        Gallery214841_Content activity = open(NoSetAsApp.class, 2).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // With set-as refused and no SET_WALLPAPER handler yet, nothing is started; the photo is
        // written as the wallpaper directly.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The shadow WallpaperManager keeps the bitmap that was set, so its colour is checked
        // against page 2's photo.
        android.graphics.Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        Photos.assertColour(2, wallpaper);
        // The success toast waits for the system's word, and shows once.
        assertEquals(0, ShadowToast.shownToastCount());
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The broadcasts count only after the looper idles, and two of them still give one toast.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // A resolvable SET_WALLPAPER activity makes hasAlternatePicker true, so the next tap opens
        // its chooser instead of writing the wallpaper.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.wallpapers";
        picker.activityInfo.name = "Picker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_SET_WALLPAPER,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void anUnreadablePhotoShowsTheFailureToast() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // MediaStore still lists an earlier copy under the name this one would get.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public int getInt(int column) {
                return 7;
            }

            @Override
            public void close() {
            }
        });

        // Page 0's file now points at a missing asset, so reading the photo to set it fails.
        Gallery214841_Content activity = open(UnreadablePhoto.class, 0).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // The failure toast appears only once the work posted to the main looper has run.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    }
}
