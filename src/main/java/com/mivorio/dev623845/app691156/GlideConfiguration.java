package com.mivorio.dev623845.app691156;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    /**
     * Prefers 4-byte ARGB_8888 pixels, e.g. 4 MB for 1000x1000.
     */
    @Override
    public void a(GlideBuilder builder) {
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
