/*
 * A ViewPager that adds only the package-visible activeItem field for other classes in the package
 * to read and write; its two constructors serve code and layout inflation.
 */
package com.mivorio.dev623845.app691156;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo detail's pager.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * The page last brought to the front; cleared when another page is selected.
     */
    Object activeItem;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
