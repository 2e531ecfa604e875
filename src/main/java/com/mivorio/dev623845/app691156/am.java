package com.mivorio.dev623845.app691156;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ImageLoader's bounded decode: a bitmap is decoded no larger than the bound of a by b pixels.
 * A bound of 0 leaves the size as it is.
 */
final class am {
    static int a;
    static int b;

    private am() {
    }

    /**
     * Whether the bound is set.
     */
    static boolean c() {
        return a > 0 && b > 0;
    }

    static int a() {
        return a;
    }

    static int b() {
        return b;
    }

    /**
     * Halves the size while it is larger than maxWidth by maxHeight; null when the stream is no
     * image.
     */
    static Bitmap a(InputStream in, int maxWidth, int maxHeight) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        byte[] data = bytes.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        while (maxWidth > 0 && maxHeight > 0
                && ((options.outWidth + sampleSize - 1) / sampleSize > maxWidth
                || (options.outHeight + sampleSize - 1) / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
