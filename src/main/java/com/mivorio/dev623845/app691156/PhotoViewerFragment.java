/*
 * newInstance puts the path, title, caption and caption switch in the arguments and hands the
 * loader over directly. onCreateView fills in the texts, applies the stored caption state without
 * a fade, tags the photo view with its path and asks the loader for the image. setCaptionsVisible
 * always records the state, and changes the panel only while a view exists.
 */
package com.mivorio.dev623845.app691156;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo detail: the photo, with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    /**
     * Kept in the arguments, so the state outlives the view and the fragment's re-creation.
     */
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    private ImageLoader imageLoader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The loader is set on the field rather than in the arguments, so it is not kept when the
        // system re-creates the fragment.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Passing false skips the fade, so a page made with captions off starts hidden instead of
        // fading out.
        setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

        // A page restored by the pager after re-creation was not handed a loader.
        if (imageLoader == null) {
            imageLoader = ImageLoader.create(getActivity());
        }
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        String path = args.getString(ARG_PATH);
        // The tag is set before the load, because ThumbnailTask compares it with its path when a
        // later result arrives.
        photo.setTag(path);
        BitmapDrawable drawable = imageLoader.load(path, new ThumbnailTask(photo, path));
        // Only a non-null result is set here; otherwise the view waits for ThumbnailTask to set
        // one.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        // The long-press share and wallpaper items come from this context menu, and the hosting
        // activity handles them.
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the panel cleared, a setCaptionsVisible call between views only records the state
        // and returns early.
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Written before the null check, so the state is kept even with no view, and the next
        // onCreateView applies it.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the panel's space, so the page layout does not shift
        // when captions are switched.
        captionPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (animate) {
            // Fading in runs alpha 0 to 1 and fading out runs 1 to 0, over the platform's short
            // animation time.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionPanel.startAnimation(fade);
        }
    }
}
