/*
 * A content provider that serves the app's packaged assets as read-only files, using the URI path
 * without its leading slash as the asset name. Both open methods go through AssetManager.openFd
 * and turn an IOException into a FileNotFoundException with a localized message. query returns one
 * row built from the last path segment, with a size column only when the asset could be measured.
 * Writes change nothing, and every type is reported as image/jpeg.
 */
package com.mivorio.dev623845.app691156;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        this.assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Example: the path "/images/a.jpg" becomes the asset name "images/a.jpg". openFd works
        // only on assets stored uncompressed in the package. For any other asset it throws, and
        // the caller sees a FileNotFoundException.
        String fileId = uri.getPath().substring(1);
        if (fileId != null) {
            try {
                return this.assetManager.openFd(fileId);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        }
        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String fileId = uri.getPath().substring(1);
        if (fileId != null) {
            try {
                return this.assetManager.openFd(fileId);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        }
        throw new FileNotFoundException(buildErrorMessage(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AssetFileDescriptor descriptor;
        String fileId = uri.getPath().substring(1);
        // size stays 0 when the asset cannot be opened or is empty, and then the _size column is
        // left out.
        long size = 0;
        if (fileId != null) {
            try {
                descriptor = this.assetManager.openFd(fileId);
                if (descriptor != null) {
                    size = descriptor.getLength();
                    try {
                        // The descriptor is opened only to read its length, so it is closed right
                        // away, and a failure to close is ignored.
                        descriptor.close();
                    } catch (IOException ex) {
                    }
                }
            } catch (IOException e) {
            }
        }
        MatrixCursor matrixCursor = new MatrixCursor(
                size == 0 ?
                        new String[]{"_display_name", "mime_type", "_data"} :
                        new String[]{"_display_name", "_size", "mime_type", "_data"});
        if (size == 0) {
            // Display name and _data both hold only the last segment. For the path "/images/a.jpg"
            // both are "a.jpg".
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }
        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    private static String buildErrorMessage(Uri uri) {
        // The message is built from a string resource, with the URI as its format argument.
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }
}
