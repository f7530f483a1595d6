/*
 * Marks the app-wide Glide module so Glide generates its API here.
 */
package com.brilavia.sticker;

import com.bumptech.glide.annotation.GlideModule;

@GlideModule
public class FutureStudioAppModule extends com.bumptech.glide.module.AppGlideModule {
}
