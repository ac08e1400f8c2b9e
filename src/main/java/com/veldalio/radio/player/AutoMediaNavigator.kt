/*
 * Static helpers for media browsing: one builds the extras bundle that marks a browsable menu's
 * content style, the other turns a resource id into a URI.
 */
package com.veldalio.radio.player

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Bundle

@Suppress("MemberVisibilityCanBePrivate")
class AutoMediaNavigator {
    companion object {

        /**
         * Creates the content style extras for a browsable menu.
         */
        fun generateMenuPodcastExtras(): Bundle {
            return Bundle().apply {
                putInt(
                    "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT",
                    2
                )
            }
        }


        fun convertResourceToUri(resourceId: Int, context: Context): Uri = with(context.resources) {
            Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(getResourcePackageName(resourceId))
                .appendPath(getResourceTypeName(resourceId))
                .appendPath(getResourceEntryName(resourceId))
                .build()
        }
    }


}
