/*
 * Round-trips a List<HomeContentModel> through Gson JSON for a Room column; read failures give an
 * empty list and write failures an empty string.
 */
package com.veldalio.radio.core.network.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veldalio.radio.core.network.model.HomeContentModel

class HomeContentTypeConverter {

    private val gson = Gson()

    /**
     * The parameter is non-null, so a null column value cannot be passed here; blank text and
     * malformed JSON both give an empty list.
     */
    @TypeConverter
    fun stringToHomeContentModel(data: String): List<HomeContentModel> {
        return if (data.isBlank()) {
            emptyList()
        } else {
            try {
                gson.fromJson(data, HOME_CONTENT_TYPE_LIST_TYPE)
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    @TypeConverter
    fun homeContentModelToString(homeContentModel: List<HomeContentModel>): String {
        return try {
            gson.toJson(homeContentModel)
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        private val HOME_CONTENT_TYPE_LIST_TYPE =
            object : TypeToken<List<HomeContentModel>>() {}.type
    }
}
