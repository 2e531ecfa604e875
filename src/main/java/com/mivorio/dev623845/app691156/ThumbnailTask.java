/*
 * Made for each load request with the target view and its path, and called by ImageLoader with the
 * decoded drawable.
 */
package com.mivorio.dev623845.app691156;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a loaded image in its view, unless the view has since been bound to another path: the
 * view's tag holds the path that it waits for.
 */
public class ThumbnailTask implements ImageLoader.LoadCallback {
    private final ImageView imageView;
    private final String path;

    public ThumbnailTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void onBitmapLoaded(BitmapDrawable drawable) {
        // The check calls path.equals instead of getTag().equals, so a view with no tag just fails
        // it; path itself must not be null.
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
