/*
 * Shows a grid of photo thumbnails read from the app's assets and lets the user open, share or set
 * a photo as wallpaper. onCreate sizes square cells from the display and binds PhotoAdapter, whose
 * view holders send taps back through openPhotoDetail. Their context menus use the group id to
 * pick the action and the item id to carry the photo position. Wallpaper requests pass a storage
 * permission check, with the position kept in selectedPosition so onRequestPermissionsResult can
 * resume setAsWallpaper later. setAsWallpaper either writes the asset straight to WallpaperManager
 * or copies it into public Pictures storage and offers its MediaStore URI to an attach-data
 * chooser.
 */
package com.mivorio.dev623845.app691156;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Activity that hosts the photo grid and also acts as the PhotoIndexListener for its own adapter.
 * The static flags are read by the nested view holder as well, so they decide both which menu
 * items appear and whether the chosen action runs.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class Gallery214841 extends MivorioActivity implements PhotoIndexListener {

    // Holds the negation of DeviceUtils.isSupported(), fixed once when the class loads; when
    // false, no wallpaper menu item is added and setAsWallpaper returns at once.
    private static boolean wallpaperEnabled = !DeviceUtils.isSupported();
    // Read both when building the context menu and when handling the share item; it is not
    // reassigned after the class loads.
    private static boolean shareEnabled = true;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;
    private static MivorioActivity.FeatureChecker featureChecker = new MivorioActivity.FeatureChecker();

    // -1 marks an id not yet looked up; onCreate fills it from AppIdProvider only while it still
    // holds -1.
    int cachedAppId = -1;
    private int lastIndex = -1;

    // Raised just before the activity itself hands a stream to WallpaperManager, and cleared by
    // the receiver or on failure, so a wallpaper change from any other source shows no toast.
    private boolean wallpaperPending = false;
    // The rationale dialog passes this field, the direct request passes the literal 2, and
    // onRequestPermissionsResult matches 2, so the field must hold 2 for both paths to resume the
    // wallpaper.
    int permissionRequestCode;
    // Written before any permission request so the result callback can resume with the same photo
    // the user pressed.
    private int selectedPosition;

    // Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
    // because unregistering a receiver that was never registered throws.
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change this activity started is confirmed; resetting the flag keeps a second
            // change broadcast from repeating the toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // Data sizes
    private int columnWidth = 0;
    // Both are computed in onCreate from the display; columnWidth then becomes the square
    // thumbnail edge passed to the adapter.
    private int columnCount = 0;

    // Layout type - 0 = list, 1 = grid
    private int layoutType = 1;

    @Override
    protected String getScreenName() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Gallery214841_activity_title);
    }

    @Override
    protected boolean checkFeatureEnabled() {
        return featureChecker.isEnabled(this, "none");
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public String[] getActivityClassNames() {
        // Class names are taken from a shared string array resource rather than being built here.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void setupAds() {
        // The base setup runs first, then the content ad is shown in its layout slot, the same
        // call onCreate also makes.
        super.setupAds();
        // Load the content ad
        AdLoader.show(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Position.CONTENT);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored by PhotoViewHolder.onCreateContextMenu, not a
        // menu resource id.
        int index = item.getItemId();

        // An id equal to RecyclerView.NO_POSITION (-1) means the holder had no position when the
        // menu was built, so the base class handles the item.
        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is accepted but does nothing, and any other group goes to the base class.
        switch (item.getGroupId()) {
            case 1: // Photo wallpaper
                if (wallpaperEnabled) {
                    // Both fields are set before any request so that onRequestPermissionsResult
                    // knows which request and which photo to resume.
                    permissionRequestCode = 2;
                    selectedPosition = index;

                    // Without write access the method asks and returns; the wallpaper is then set
                    // from onRequestPermissionsResult once the user grants it.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Explain the request first if the user has denied it before
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String permissionMessage = getString(R.string.file_save_permission_request);
                            // One listener serves both buttons: only OK goes on to the system
                            // request, while Cancel just closes the dialog and leaves the photo
                            // unset.
                            final DialogInterface.OnClickListener pickDialogListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // We only care about positive button results
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }

                                    ActivityCompat.requestPermissions(Gallery214841.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            Gallery214841.this.permissionRequestCode);
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(permissionMessage);
                            builder.setPositiveButton(android.R.string.ok, pickDialogListener);
                            builder.setNegativeButton(android.R.string.cancel, pickDialogListener);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                        // True marks the item handled, even though the wallpaper is set later or
                        // not at all.
                        return true;
                    }

                    // Permission is already held, so the wallpaper is set right away with the
                    // stored position.
                    setAsWallpaper(selectedPosition);
                }
                break;
            // No action is bound to group 2; the item is still reported as handled.
            case 2:
                break;
            case 3: // Share photo
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        // getPhotoPath gives an asset-relative path such as
                        // Gallery214841/gallery_691156_623845_214841/name.jpg, or an empty string
                        // when the array entry is blank.
                        String photoFile = getPhotoPath(index);
                        if (!"".equals(photoFile)) {
                            // The relative asset path becomes the path of a content URI under the
                            // app's own provider authority, so the receiving app gets a content
                            // stream rather than a file path.
                            photoFile = "content://com.mivorio.dev623845.app691156.provider.FileAssetProvider/" + photoFile;

                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photoFile));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else {
                            // A blank entry leaves nothing to share; control falls to the break
                            // and the item still counts as handled.
                            shareIntent = null;
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register the wallpaper change receiver
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the UI is built so that a wallpaper change which finishes later is
        // still seen.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Look the id up only once
        if (cachedAppId == -1) {
            cachedAppId = AppIdProvider.getAppId(this);
        }

        setupActionBar();

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Start from a third of the shorter screen side
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Worked example on a 1920 x 1080 display: columnWidth = min(640, 360) = 360 and
            // columnCount = 1920 / 360 = 5. Because 5 is below 5.33 the count becomes 6, and the
            // final width is 1920 / 6 = 320. On a 1080 x 1920 display the count is exactly 3 and
            // the width stays 360.
            columnCount = display.getWidth() / columnWidth;

            // Round the column count up
            if (columnCount < ((double) display.getWidth() / (double) columnWidth)) {
                // Integer division drops the remainder. The extra column means the final width,
                // total width divided by the count, is never wider than the starting width, and
                // the leftover is spread across the row.
                columnCount++;
            }

            // Resize column width to fill the screen width
            columnWidth = display.getWidth() / columnCount;

            // Tells RecyclerView that adapter changes never alter its own size, so it can skip
            // relaying itself out when items change.
            recyclerView.setHasFixedSize(true);

            // layoutType is initialised to 1, which selects the grid; the list and default
            // branches both give a single-column LinearLayoutManager.
            switch (layoutType) {
                case 0: // List layout
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // Grid layout
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the computed columnWidth as the square thumbnail size and this
            // activity as the tap listener.
            photoAdapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // Load the content ad
        AdLoader.show(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Position.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in onCreate after the base teardown; a receiver left
        // registered past destruction is reported by the system as leaked.
        super.onDestroy();

        // Unregister the wallpaper change receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the storage request made for a wallpaper, is handled here; all other codes
        // go to the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes with the position saved before the request; index 0 is checked
                    // because a single permission was requested, and an empty array means the
                    // dialog was cancelled.
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public final void openPhotoDetail(int position) {
        try {
            @SuppressWarnings("rawtypes")
            Class detailActivityClass =
                    Class.forName("com.mivorio.dev623845.app691156.Gallery214841_Content");

            Intent intent = new Intent(this, detailActivityClass);
            // If the detail activity is already in the task, the activities above it are closed
            // instead of stacking a second copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The grid position is passed under the index_position key.
            intent.putExtra("index_position", position);

            ActivityStarter.start(this, intent);
        }
        catch (ClassNotFoundException e) {
            // Ignore and fail silently
        }
    }

    // Copies a photo from the assets into a subfolder of the public Pictures directory and returns
    // its file URI, or null when the array entry is blank. With useDefaultName the copy is named
    // wallpaper plus the asset's extension: for example, beach.jpg becomes wallpaper.jpg, or
    // wallpaper1.jpg if that file already exists.
    private Uri copyImageToGallery(int index, boolean useDefaultName) {
        String assetFileName = getPhotoPath(index);
        if ("".equals(assetFileName)) {
            return null;
        }

        // Uri.parse only splits the relative asset path, so getLastPathSegment yields the bare
        // file name, such as beach.jpg.
        Uri sourceUri = Uri.parse(assetFileName);
        if (sourceUri == null) {
            return null;
        }

        // Retrieve the filename and extension from the asset name
        String originalName = sourceUri.getLastPathSegment();
        // The extension keeps its dot, so "a.jpg" gives ".jpg"; a name without a dot has none.
        String extension = originalName != null && originalName.contains(".") ? originalName.substring(originalName.lastIndexOf(".")) : "";
        String name = originalName;

        // Both branches fall back to .jpg when the asset name is empty; the default-name branch
        // recomputes the extension the same way as above.
        if (useDefaultName) {
            if (originalName != null && !"".equals(originalName)) {
                extension = originalName.contains(".") ? originalName.substring(originalName.lastIndexOf(".")) : "";
                name = "wallpaper";
            } else {
                extension = ".jpg";
                name = "wallpaper";
            }
        } else {
            if (originalName == null || "".equals(originalName)) {
                extension = ".jpg";
                name = "image";
            }
        }

        // Get the folder where we should be saving this file
        File savedImagesPath;
        // getExternalStoragePublicDirectory arrived with FROYO; older releases build the same
        // Pictures path by hand under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            savedImagesPath = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Pink Wallpaper");
        } else {
            savedImagesPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                    + File.separator + "Pink Wallpaper");
        }

        // Create the folder if it does not exist
        if (!savedImagesPath.exists()) {
            // Any missing parent folders are created too; if creation fails, opening the output
            // file later throws and the catch below handles it.
            savedImagesPath.mkdirs();
        }

        // Resolve a unique filename for storing this image in the media gallery
        String assetPath = savedImagesPath.getAbsolutePath();
        if (assetPath != null) {
            // The unique name comes back as a file URI string, which is parsed below and turned
            // back into a plain path for the File.
            assetPath = uniqueFileUri(assetPath, name, extension);
        }

        Uri imageUri = null;
        File targetFile = null;

        if (assetPath != null) {
            imageUri = Uri.parse(assetPath);
            if (imageUri != null) {
                targetFile = new File(imageUri.getPath());
            }
        }

        // Copy the asset to the target file on the external device
        if (targetFile != null) {
            AssetManager assetManager = getResources().getAssets();
            try {
                // openFd works only for assets stored uncompressed in the package; a compressed
                // asset makes it throw an IOException, which the catch below handles.
                AssetFileDescriptor fd = assetManager.openFd(assetFileName);

                // Copy the data to the target file
                copyAssetToFile(fd, targetFile);

                // Indicate that the file should be scanned in by the gallery
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                // Scanning runs asynchronously, so setAsWallpaper inserts a MediaStore row itself
                // when its query does not find one yet.
                sendBroadcast(scanFileIntent);
            } catch (IOException e) {
                e.printStackTrace();
                // No partial copy is left to be offered, and the user is told.
                targetFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return imageUri;
    }

    private static String uniqueFileUri(String folder, String fileName, String extension) {
        int counter = 0;
        String candidate = fileName + extension;

        File testFile = new File(folder, candidate);
        while (testFile.exists()) {
            counter++;
            candidate = fileName + counter + extension;
            testFile = new File(folder, candidate);
        }
        return "file://" + folder + File.separator + candidate;
    }

    // Streams the asset into targetFile in 8 KB chunks, creating or truncating the file. Errors
    // are logged and rethrown so the caller can remove the target, and the streams are closed in
    // the finally block.
    private static void copyAssetToFile(AssetFileDescriptor assetSource, File targetFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buf = new byte[8192];

            inputStream = new BufferedInputStream(assetSource.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            int chunkSize;
            // read returns -1 only at end of stream; writing just chunkSize bytes keeps leftover
            // bytes from a previous, longer chunk out of the file.
            while ((chunkSize = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, chunkSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Clean up
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    // Reads the full-size photo list on every call and returns its entry as a path relative to the
    // assets root, or an empty string for a blank entry. Positions come from the adapter, which
    // counts a separate index array, so this array must be in the same order and at least as long,
    // or the lookup throws.
    private String getPhotoPath(int photoIndex) {
        Resources r = getResources();
        String[] photos = r.getStringArray(R.array.Gallery214841_photo_files);

        if (!"".equals(photos[photoIndex])) {
            return "Gallery214841/gallery_691156_623845_214841/" + photos[photoIndex];
        }
        return "";
    }

    // Sets a photo as wallpaper by one of two routes. Before Gingerbread, unless WallpaperHelper
    // prefers a chooser, the asset stream goes straight to WallpaperManager. Otherwise the photo
    // is copied to public storage, matched to a MediaStore content URI and offered to other apps
    // through an ACTION_ATTACH_DATA chooser, with a direct set as the last resort.
    private void setAsWallpaper(int index) {
        // Do nothing if wallpaper option is disabled
        if (!wallpaperEnabled) {
            return;
        }

        // Older devices set the wallpaper directly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {

            String photoFile = getPhotoPath(index);
            if ("".equals(photoFile)) {
                return;
            }

            // Set the wallpaper on this device
            try {
                // Raised before setStream so the change broadcast finds it set and shows the
                // success toast.
                wallpaperPending = true;
                InputStream stream = getResources().getAssets().open(photoFile);
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                try {
                    wallpaperManager.setStream(stream);
                } finally {
                    // The asset stream is closed whether setStream succeeds or throws.
                    stream.close();
                }
            } catch (IOException e) {
                // Lowered on failure so that a later change from elsewhere is not reported as a
                // success.
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }

            return;
        }

        // Otherwise let the user pick an app to set the image with
        if (wallpaperEnabled) {
            // Get the photo resource path
            final String photoFile = getPhotoPath(index);
            if ("".equals(photoFile)) {
                return;
            }

            // Copy the image to the media gallery so it can be chosen as wallpaper
            Uri imageUri = copyImageToGallery(index, wallpaperEnabled);
            File imageFile = new File(imageUri.getPath());
            String imagePath = imageFile.getAbsolutePath();

            String[] columns = {MediaStore.Images.Media._ID};

            ContentResolver imageResolver = getContentResolver();

            // Looks for a MediaStore row whose DATA column equals the copy's absolute path; such a
            // row exists once the media scanner has indexed the file.
            Cursor cursor = imageResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, // Which columns to return
                    MediaStore.Images.Media.DATA + "=? ",       // Which columns to use for selection
                    new String[]{imagePath},    // Selection arguments
                    null);      // Order

            String id;
            Uri uri = null;
            if (cursor != null && cursor.moveToFirst()) {
                // The id is turned into text and appended to the external images collection URI to
                // form the photo's content URI.
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)) + "";
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            else if (imageFile.exists()) {
                // If the scanner has not indexed the file yet but the copy exists, a row holding
                // just its path is inserted, and the returned URI is used.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                uri = imageResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            // Closed after both branches, because the insert path can run with an open but empty
            // cursor.
            if (cursor != null) {
                cursor.close();
            }

            // With no URI, for example when the copy failed and its file was deleted, nothing is
            // offered and the method ends silently.
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grants let the app picked from the chooser open the content URI; NEW_TASK
                // below starts the chooser in its own task.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    // Fall back to another picker or to setting the wallpaper directly
                    if (WallpaperHelper.hasAlternatePicker()) {
                        WallpaperHelper.openAlternatePicker(this);
                    } else {
                        try {
                            try {
                                wallpaperPending = true;
                                InputStream stream = getResources().getAssets().open(photoFile);
                                try {
                                    WallpaperManager.getInstance(this).setStream(stream);
                                } finally {
                                    stream.close();
                                }
                            } catch (IOException ex) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        } catch (NullPointerException ex) {
                            // Nothing more to try
                        }
                    }
                }
            }
        }
    }

    // Binds one square thumbnail per entry of the photo index array and passes taps and menu
    // requests to the listener through PhotoViewHolder. Thumbnails come from ImageLoader: a cached
    // drawable is shown at bind time, otherwise a ThumbnailTask is handed to the loader.
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        /**
         * Names the thumbnail entries; their count is the item count, and each entry is joined to
         * the same asset folder as the full photos.
         */
        int indexFilesArrayId = R.array.Gallery214841_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] indexFiles;
        private int thumbnailSize;
        private PhotoIndexListener listener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoIndexListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.create(context);
            resources = context.getResources();
            indexFiles = resources.getStringArray(indexFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            // The count is fixed at construction, since the array is read only once, in the
            // constructor.
            return indexFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null && photoHolder.thumbnail != null) {
                // Example: an entry thumb_01.jpg binds to
                // Gallery214841/gallery_691156_623845_214841/thumb_01.jpg.
                String thumbnailPath = "Gallery214841/gallery_691156_623845_214841/" + indexFiles[position];
                ThumbnailTask task = new ThumbnailTask(photoHolder.thumbnail, thumbnailPath);
                // The tag records the path this view now waits for, so a recycled view carries its
                // newest request before loading starts.
                photoHolder.thumbnail.setTag(thumbnailPath);

                // Use the cached image right away if there is one
                BitmapDrawable drawable = imageLoader.load(thumbnailPath, task);
                // A drawable returned by the loader is shown at once, and the tag is cleared to
                // mark the view as filled.
                if (drawable != null) {
                    photoHolder.thumbnail.setImageDrawable(drawable);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself; the holder then
            // sizes the thumbnail.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, listener);
        }

        /**
         * Holds one grid cell and turns taps and long presses into calls on the listener, using
         * the holder's current adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoIndexListener listener;

            public PhotoViewHolder(View view, int size, PhotoIndexListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // The context menu is hooked up only when at least one of its two actions is
                // enabled, so a cell with neither action shows no empty menu on long press.
                if (Gallery214841.wallpaperEnabled || Gallery214841.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Width and height both take size, the column width from onCreate, so every
                    // cell is square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time, so it reflects the item's current place
                    // in the adapter.
                    int adapterPosition = getAdapterPosition();
                    listener.openPhotoDetail(adapterPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // Read when the menu opens; it becomes each item's id so that
                // onContextItemSelected learns which photo was pressed.
                int adapterPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // The item id carries the photo position, the group id the action
                if (Gallery214841.wallpaperEnabled) {
                    // Group 1 selects wallpaper in onContextItemSelected; group 3 below selects
                    // share.
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery214841.shareEnabled) {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

}
