/*
 * Tests ImageLoader's asynchronous load and cache, and BitmapDecoder's halving to a bound, on the
 * bundled asset photos.
 */
package com.mivorio.dev623845.app691156;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void loadsOffTheUiThreadThenAnswersFromTheCache() throws Exception {
        ImageLoader loader = ImageLoader.create(RuntimeEnvironment.getApplication());
        List<BitmapDrawable> loaded = new ArrayList<>();
        String path = Photos.FOLDER + "orange_thumb.jpg";

        // A first load is not cached yet, so it returns null and the drawable arrives later
        // through the callback.
        assertNull(loader.load(path, loaded::add));
        // A missing asset also returns null at once, and the size check further down shows its
        // callback never runs.
        assertNull(loader.load(Photos.FOLDER + "missing.jpg", loaded::add));
        Await.until(() -> !loaded.isEmpty());
        // orange_thumb.jpg is index 3 in COLOURS.
        Photos.assertColour(3, loaded.get(0));

        BitmapDrawable cached = loader.load(path, loaded::add);
        assertNotNull(cached);
        // The same Bitmap instance, not just an equal one, shows the second load came from the
        // cache instead of a fresh decode.
        assertTrue(cached.getBitmap() == loaded.get(0).getBitmap());
        // The missing asset never called back.
        assertEquals(1, loaded.size());
    }

    @Test
    public void decodeHalvesThePhotoUntilItFitsTheBound() throws Exception {
        byte[] photo = Photos.read(RuntimeEnvironment.getApplication().getAssets().open(Photos.FOLDER + "green.jpg"));

        // Bounds of 0 by 0 leave the photo at its full 480 x 800.
        Bitmap whole = BitmapDecoder.decode(new ByteArrayInputStream(photo), 0, 0);
        assertEquals(480, whole.getWidth());
        assertEquals(800, whole.getHeight());

        // 800 px high needs halving twice to fit 300: 120 x 200.
        Bitmap bounded = BitmapDecoder.decode(new ByteArrayInputStream(photo), 300, 300);
        assertEquals(120, bounded.getWidth());
        assertEquals(200, bounded.getHeight());
        // green.jpg is index 2, and the centre pixel keeps its colour after downsampling.
        Photos.assertColour(2, bounded);
    }
}
