package com.SolleNor.Help_F;

import com.bumptech.glide.annotation.GlideModule;

/**
 * Makes Glide's annotation processor generate GlideApp in this package, which the gallery grid
 * loads its thumbnails with.
 */
@GlideModule
public final class PhotoGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
