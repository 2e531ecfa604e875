/*
 * Decodes an image stream into a bitmap within a bound. It reads all the bytes first, measures the
 * image with a bounds-only decode, then decodes once with a power-of-two sample size. The static
 * maxWidth and maxHeight hold a shared bound that hasBound and the getters report; decode works
 * from its own parameters of the same names, not from those fields.
 */
package com.mivorio.dev623845.app691156;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ImageLoader's bounded decode: a bitmap is decoded no larger than the bound of maxWidth by
 * maxHeight pixels. A bound of 0 leaves the size as it is.
 */
final class BitmapDecoder {
    static int maxWidth;
    static int maxHeight;

    private BitmapDecoder() {
    }

    /**
     * Whether the bound is set.
     */
    static boolean hasBound() {
        return maxWidth > 0 && maxHeight > 0;
    }

    static int getMaxWidth() {
        return maxWidth;
    }

    static int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Halves the size while it is larger than maxWidth by maxHeight; null when the stream is no
     * image.
     */
    static Bitmap decode(InputStream in, int maxWidth, int maxHeight) throws IOException {
        // The whole stream is buffered because the same bytes are decoded twice, once for the size
        // and once for the pixels.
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
        // Ceiling division gives the sampled size. For a 4000 x 3000 image with a 1080 x 1920
        // bound, size 1 gives 4000 > 1080, size 2 gives 2000, and size 4 gives 1000 x 750, which
        // fits, so sampleSize is 4; a zero bound skips the loop and keeps 1.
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
