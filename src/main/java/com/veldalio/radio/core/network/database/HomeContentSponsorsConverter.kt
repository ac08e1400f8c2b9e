/*
 * Maps a List<Sponsors> to and from Gson JSON for Room; reads never fail, returning an empty list
 * for null, blank or malformed text.
 */
package com.veldalio.radio.core.network.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veldalio.radio.core.network.model.Sponsors

class HomeContentSponsorsConverter {

    private val gson = Gson()

    @TypeConverter
    fun stringToSponsors(data: String?): List<Sponsors> {
        return data?.takeIf { it.isNotBlank() }?.let {
            try {
                gson.fromJson(data, HOME_CONTENT_SPONSORS_LIST_TYPE)
            } catch (e: Exception) {
                emptyList()
            }
        } ?: emptyList()
    }

    @TypeConverter
    fun sponsorsToString(item: List<Sponsors>): String {
        return try {
            gson.toJson(item)
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        /**
         * The TypeToken keeps the Sponsors element type that erasure removes from List, so Gson
         * builds Sponsors objects rather than generic maps.
         */
        private val HOME_CONTENT_SPONSORS_LIST_TYPE = object : TypeToken<List<Sponsors>>() {}.type
    }
}
