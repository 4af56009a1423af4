package com.veltara.mapkit.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's annotation processor write GlideApp into this package.
 */
@GlideModule
public final class MapkitGlideModule extends AppGlideModule {
}
