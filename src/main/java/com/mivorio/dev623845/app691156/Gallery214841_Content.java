/*
 * Shows a swipeable gallery of photos bundled as app assets, with file names, titles and captions
 * read by position from parallel string-array resources. PhotoPagerAdapter builds one
 * PhotoViewerFragment per position and keeps weak references to the live ones, so the captions
 * toggle, the page-change callbacks and updateFragment can push the shared captionsVisible flag to
 * every page. Share and set-as-wallpaper actions, from both the options and context menus, resolve
 * the current page to an asset path through getPhotoPath. Setting a wallpaper first passes a
 * storage-permission check (request code 2, answered in onRequestPermissionsResult). It then
 * either saves a copy to public Pictures and hands it to an ATTACH_DATA chooser, or streams the
 * asset to WallpaperManager. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy reports success for the streamed case.
 */
package com.mivorio.dev623845.app691156;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery214841_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int lastPosition = -1;

    /**
     * Because the field is static, one checker is shared by every instance of this activity;
     * checkFeatureEnabled asks it about the key "none".
     */
    private static MivorioActivity.FeatureChecker featureChecker = new MivorioActivity.FeatureChecker();

    // Content options
    private boolean readIndexFromIntent = true;
    /**
     * True only when DeviceUtils.isSupported() returns false; it gates the wallpaper context-menu
     * item, removes the options-menu item when false, and is checked again inside setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceUtils.isSupported();
    /**
     * Gates the share items in both menus and the intent built by createShareIntent.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Set to 2 before any permission request; onRequestPermissionsResult matches the literal 2, so
     * the two values must stay equal.
     */
    private int permissionRequestCode;
    /**
     * Created with the activity and registered in onCreate for wallpaper-changed broadcasts;
     * onDestroy unregisters it.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before a direct WallpaperManager.setStream call and lowered on IOException; the
     * receiver shows the success toast only while it is true, then clears it.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Caption visibility shared by all pages; starts from captionsEnabled, is replaced from saved
     * state in onCreate and onRestoreInstanceState, and is flipped by the captions menu item.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Created in onCreate before the adapter is attached, so every fragment built by getItem
     * receives a non-null loader.
     */
    private ImageLoader imageLoader = null;

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Gallery214841_activity_title);
    }

    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean checkFeatureEnabled() {
        return featureChecker.isEnabled(this, "none");
    }

    @Override
    protected boolean usesToolbar() { return true; }

    @Override
    protected void initContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected int getThemeStyle() {
        // Swaps each unpinned detail style for its pinned counterpart, e.g. UnpinnedNoImage
        // becomes PinnedNoImage; any other style from the superclass passes through unchanged.
        int themeStyle = super.getThemeStyle();

        if (themeStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeStyle == R.style.DetailOverrides_UnpinnedNoImage) {
            themeStyle = R.style.DetailOverrides_PinnedNoImage;
        }

        return themeStyle;
    }

    @Override
    public void setupAds() {
        super.setupAds();
        // Places the content-position ad in contentAdLayout after the superclass has done its own
        // ad setup.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.show(this, contentAdLayout, AdConfig.Position.CONTENT);
    }

    @Override
    protected String getScreenName() {
        return "Photo";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Actions apply to whichever page is showing, not to the view that was long-pressed.
        int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {
            // Group ids match those given in onCreateContextMenu: 1 is wallpaper and 3 is share.
            // Group 2 is consumed with no action, and any other group falls through to the
            // superclass.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) checkPermissionAndSetWallpaper();
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        // createShareIntent returns null when the current page has no photo path,
                        // and then nothing is started.
                        Intent sendIntent = createShareIntent(currentItem);
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        // A restored bundle without the key defaults to visible; a fresh start uses
        // captionsEnabled.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        imageLoader = ImageLoader.create(this);

        IntentFilter wallpaperChanged = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here so the receiver hears the change that setStream causes; it stays
        // registered until onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperChanged);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the current screen, e.g. 32 px at a density of 2.0; the int
        // cast drops any fraction.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Retrieve the position argument (if passed) and use it to scroll to that position in the gallery
        if (readIndexFromIntent) {
            Bundle extras = this.getIntent().getExtras();
            int positionSelected = -1;
            if (extras != null) {
                // A missing extra reads as -1, which leaves the pager on its first page.
                positionSelected = extras.getInt("index_position", -1);
            }

            if (positionSelected != -1) {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(positionSelected, false);
            }
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.show(this, contentAdLayout, AdConfig.Position.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Item ids are all 0; the group id alone tells onContextItemSelected which action was
        // chosen.
        if (wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!this.captionsEnabled) menu.removeItem(R.id.captions);
            if (!this.wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            // Added in code rather than from the menu resource, always shown on the action bar
            // with a share icon; onOptionsItemSelected handles it through the R.id.share id.
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wallpaperReceiver != null) {
            // Pairs with the registerReceiver call in onCreate.
            this.unregisterReceiver(wallpaperReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
            case R.id.captions:
                // Flips the shared flag, then animates the change on the visible page through
                // updateFragment.
                captionsVisible = !captionsVisible;
                int currentItem = pager.getCurrentItem();
                updateFragment(currentItem, captionsVisible, true);

                // Update any fragments that aren't currently visible
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment page = null;
                    WeakReference<Fragment> pageRef = pagerAdapter.pageRefs.get(i);
                    if (pageRef != null) {
                        page = pageRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) page;
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the one checkPermissionAndSetWallpaper sends. Only a grant of the single
            // requested permission sets the current page as wallpaper; a denial does nothing.
            case 2:  {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby fragments alive; pageRefs lets the activity
     * reach the ones that exist without creating new ones.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to its fragment; entries are overwritten in instantiateItem and
         * emptied, but not removed, in destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> pageRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clearing the reference makes later lookups for this position yield null until the
            // page is instantiated again.
            WeakReference<Fragment> oldRef = pageRefs.get(position);
            if (oldRef != null) {
                oldRef.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the photo files array, read from resources on every
            // call.
            return getResources().getStringArray(R.array.Gallery214841_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res == null) return null;
            // Title and caption are taken at the same index as the file, so those arrays must be
            // at least as long as the files array.
            String[] photoFiles = res.getStringArray(R.array.Gallery214841_photo_files);
            String[] photoTitles = res.getStringArray(R.array.Gallery214841_photo_titles);
            String[] photoCaptions = res.getStringArray(R.array.Gallery214841_photo_captions);

            if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                // The asset path is the fixed gallery folder plus the file name, the same path
                // getPhotoPath builds.
                return PhotoViewerFragment.newInstance("Gallery214841/gallery_691156_623845_214841/" + photoFiles[position], photoTitles[position],
                        photoCaptions[position], captionsVisible, imageLoader);
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the existing fragment for this position or calls getItem for
            // a new one; either way the weak reference is refreshed.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> oldRef = pageRefs.get(position);
                if (oldRef != null) {
                    oldRef.clear();
                }
                pageRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }

    private class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any wallpaper-changed broadcast while a direct set is pending counts as success.
            // Changes made through the chooser leave the flag false and show nothing.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    private void checkPermissionAndSetWallpaper() {
        // Must equal the case value in onRequestPermissionsResult.
        permissionRequestCode = 2;
        // Three outcomes: explain and then ask, ask directly, or set the wallpaper at once when
        // permission is already granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user; the permission is requested
                // again once the user accepts it.
                DialogInterface.OnClickListener onPermissionRequest = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener; only OK triggers the request, so
                        // Cancel ends the flow with no wallpaper change.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery214841_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };
                new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.file_save_permission_request))
                    .setPositiveButton(android.R.string.ok, onPermissionRequest)
                    .setNegativeButton(android.R.string.cancel, onPermissionRequest)
                    .create()
                    .show();

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    // Returns a file:// URL for a file name not yet taken in the given directory
    private static String uniqueFileUrl(String filePath, String baseName, String ext) {
        String name = baseName + ext;
        File file = new File(filePath, name);
        // Tries the plain name first, then appends 1, 2 and so on before the extension. For
        // example, with wallpaper.jpg and wallpaper1.jpg present, baseName "wallpaper" and ext
        // ".jpg" give wallpaper2.jpg.
        int i = 0;
        while (file.exists()) {
            i++;
            name = baseName + i + ext;
            file = new File(filePath, name);
        }
        return "file://" + filePath + File.separator + name;
    }

    private void updateFragment(int position, boolean captionsVisible, boolean animate) {
        // Out-of-range positions are ignored, which lets onPageScrolled pass currentPosition + 1
        // while on the last page.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the existing fragment or creates one, and so also refreshes
            // pageRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    private static void copyAssetToFile(@NonNull AssetFileDescriptor fd, @NonNull File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8 * 1024]; // 8k buffer should be good

            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int read;
            // Copies in 8 KiB chunks until read returns -1 at end of stream, writing only the
            // bytes read in each pass.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // Logged and rethrown so saveImage can delete the output and report the failure.
            throw e;
        }
        finally {
            // Both streams are closed whether the copy succeeded or failed; closing the buffered
            // output flushes its last chunk to the file.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri saveImage(int position, boolean isWallpaper) {
        Uri uri = null;
        String photoPath = getPhotoPath(position);

        if (!"".equals(photoPath)) {
            if ((uri = Uri.parse(photoPath)) != null) {
                String targetFileName = uri.getLastPathSegment();
                // The extension keeps its dot, e.g. ".png" from "sunset.png"; a name without a dot
                // has none.
                String ext = targetFileName != null && targetFileName.contains(".") ? targetFileName.substring(targetFileName.lastIndexOf(".")) : "";
                String name;
                File targetDir;

                // For wallpapers the base name is always "wallpaper" and the source extension is
                // kept. For example, sunset.png becomes wallpaper.png, then wallpaper1.png and so
                // on through uniqueFileUrl; a missing last segment gives wallpaper.jpg.
                if (isWallpaper) {
                    if (targetFileName != null && !"".equals(targetFileName)) {
                        name = "wallpaper";
                        ext = targetFileName.contains(".") ? targetFileName.substring(targetFileName.lastIndexOf(".")) : "";
                    } else {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (targetFileName != null && !"".equals(targetFileName)) {
                        name = targetFileName;
                    } else {
                        name = "image";
                        ext = ".jpg";
                    }
                }

                // In both cases the target is a "Pink Wallpaper" folder under the shared Pictures
                // directory, created along with its parents if absent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pink Wallpaper");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pink Wallpaper");
                }
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }

                String filePath = targetDir.getAbsolutePath();
                if (filePath != null)
                    filePath = uniqueFileUrl(filePath, name, ext);

                File outputFile = null;
                if (filePath != null) {
                    uri = Uri.parse(filePath);

                    if (uri != null) {
                        outputFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (outputFile != null) {
                    try {
                        AssetFileDescriptor fd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(fd, outputFile);

                        // Asks the media scanner to index the new file. The broadcast runs
                        // asynchronously, so setAsWallpaper inserts a MediaStore row itself when
                        // its lookup finds none.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // No partial copy is left to be offered, and the user is told.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return uri;
    }

    @Nullable
    private Intent createShareIntent(int index) {
        // Returns a chooser wrapping an ACTION_SEND intent, or null when sharing is off or the
        // index has no photo path.
        Intent res = null;

        if (shareEnabled) {
            // Create the share intent and wrap it in a chooser
            Intent shareIntent = shareEnabled ? new Intent(Intent.ACTION_SEND) : null;
            if (shareIntent != null) {
                // The MIME type is fixed to image/jpeg whatever the file's extension.
                shareIntent.setType("image/jpeg");

                String photoPath = getPhotoPath(index);
                if (!"".equals(photoPath)) {
                    String uriString = "content://com.mivorio.dev623845.app691156.provider.FileAssetProvider/" + photoPath;
                    Uri photoUri = Uri.parse(uriString);

                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                res = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return res;
    }

    @NonNull
    private String getPhotoPath(int index) {
        // Returns "" rather than null for an index out of range or a blank array entry; every
        // caller tests for "" before using the path.
        String res = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery214841_photo_files);

        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            // Same folder prefix as getItem; the path is relative to the app's assets.
            res = "Gallery214841/gallery_691156_623845_214841/" + photoFiles[index];
        }

        return res;
    }

    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // GINGERBREAD and later, or devices where WallpaperHelper.prefersChooser() is true,
            // go through a saved copy and an ATTACH_DATA chooser. Other devices set the asset
            // stream directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {

                if (wallpaperEnabled) {
                    String photoPath = getPhotoPath(position);

                    if (!"".equals(photoPath)) {
                        // The read and write grants let the chosen app open the MediaStore Uri.
                        final int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        // A copy is saved first so the receiving app gets a real image; photoPath
                        // is non-empty here, so saveImage returns a non-null Uri.
                        Uri uri = saveImage(position, wallpaperEnabled);
                        File file = new File(uri.getPath());
                        String filePath = file.getAbsolutePath();
                        // Looks up the saved file's MediaStore row by its absolute path in the
                        // DATA column.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{filePath}, null);

                        Uri finalUri = null;
                        // When a row is found, its id is appended to EXTERNAL_CONTENT_URI, e.g. id
                        // 42 gives that Uri plus /42. When none is found yet and the file exists,
                        // a row is inserted and the Uri returned by insert is used.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            finalUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                finalUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // With no Uri from either the lookup or the insert, nothing happens.
                        if (finalUri != null) {
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(finalUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            wallpaperIntent.addFlags(flags);

                            Intent wallpaperChooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            // The chooser is started with the new-task flag.
                            wallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(wallpaperChooser);
                            } catch (ActivityNotFoundException e) {
                                // When no app accepts ATTACH_DATA, the WallpaperHelper alternate
                                // picker is tried. As a last resort the asset is streamed to
                                // WallpaperManager directly.
                                if (WallpaperHelper.hasAlternatePicker()) {
                                    WallpaperHelper.openAlternatePicker(this);
                                } else {
                                    try {
                                        if (!"".equals(photoPath)) {
                                            try {
                                                // Set before setStream so the resulting
                                                // wallpaper-changed broadcast produces the success
                                                // toast.
                                                wallpaperSetPending = true;
                                                InputStream ins = getResources().getAssets().open(photoPath);
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                try {
                                                    wm.setStream(ins);
                                                } finally {
                                                    // The asset stream is closed even when setStream
                                                    // throws.
                                                    ins.close();
                                                }
                                            } catch (IOException e1) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
                                        // Ignored: the wallpaper simply stays unchanged
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Devices below Gingerbread that do not prefer a chooser stream the asset straight
                // to WallpaperManager, with no saved copy.
                if (wallpaperEnabled) {
                    String photoPath = getPhotoPath(position);

                    if (!"".equals(photoPath)) {
                        try {
                            wallpaperSetPending = true;
                            InputStream ins = getResources().getAssets().open(photoPath);
                            WallpaperManager wm = WallpaperManager.getInstance(this);
                            try {
                                wm.setStream(ins);
                            } finally {
                                ins.close();
                            }
                        } catch (IOException e) {
                            wallpaperSetPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Nothing here.
    }

    @Override
    public void onPageScrolled(int currentPosition, float positionOffset, int positionOffsetPixels) {
        // Make sure everything in view is in the correct 'caption' state.
        updateFragment(currentPosition, captionsVisible, false);
        updateFragment(currentPosition + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int currentPosition) {
        pager.activeItem = null;

        // A page may have been built or kept without a toggle reaching it; this brings the newly
        // selected page in line with captionsVisible.
        updateFragment(currentPosition, captionsVisible, false);
    }
}
