/*
 * Stores a List<Audio> in one Room column as Gson JSON and rebuilds it on read; both directions
 * swallow Gson errors, so a bad value becomes an empty list or an empty string.
 */
package com.veldalio.radio.core.network.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veldalio.radio.core.network.model.Audio

class HomeContentAudioConverter {
    private val gson = Gson()

    // A JSON "null" document is passed through as null
    @TypeConverter
    fun stringToAudio(data: String?): List<Audio>? {
        return if (!data.isNullOrBlank()) {
            try {
                gson.fromJson(data, HOME_CONTENT_AUDIO_LIST_TYPE)
            } catch (e: Exception) {
                // Malformed JSON reads back as an empty list instead of throwing, and null or
                // blank input below does the same.
                emptyList()
            }
        } else {
            emptyList()
        }
    }

    @TypeConverter
    fun audioToString(item: List<Audio>): String {
        return try {
            gson.toJson(item)
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        private val HOME_CONTENT_AUDIO_LIST_TYPE = object : TypeToken<List<Audio>>() {}.type
    }
}
