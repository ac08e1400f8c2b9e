/*
 * Registers an app Glide module so Glide's annotation processor generates the app-wide
 * configuration.
 */
package com.veldalio.radio.player.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyGlideApp : AppGlideModule()
