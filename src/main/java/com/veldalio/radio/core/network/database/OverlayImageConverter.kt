/*
 * Stores one ContentOverlayImage as Gson JSON in a Room column and reads it back, returning a
 * placeholder with an empty url whenever parsing cannot produce an object.
 */
package com.veldalio.radio.core.network.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veldalio.radio.core.network.model.ContentOverlayImage

class OverlayImageConverter {

    private val gson = Gson()

    @TypeConverter
    fun stringToOverlayImage(data: String?): ContentOverlayImage {
        // Null, blank, malformed or JSON "null" data yields a placeholder with an empty url instead
        // of null.
        return data?.takeIf { it.isNotBlank() }?.let {
            try {
                gson.fromJson(data, OVERLAY_IMAGE_LIST_TYPE)
            } catch (e: Exception) {
                ContentOverlayImage(url = "")
            }
        } ?: ContentOverlayImage(url = "")

    }

    @TypeConverter
    fun overlayImageToString(item: ContentOverlayImage): String {
        return try {
            gson.toJson(item)
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        /**
         * The token describes a single ContentOverlayImage, so a JSON array fails to parse and
         * falls back to the placeholder.
         */
        private val OVERLAY_IMAGE_LIST_TYPE = object : TypeToken<ContentOverlayImage>() {}.type
    }
}
