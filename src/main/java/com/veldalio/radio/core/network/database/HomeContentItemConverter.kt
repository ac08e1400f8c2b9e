/*
 * Converts a List<Item> to and from Gson JSON for a Room column; Gson failures give an empty list
 * on read and an empty string on write.
 */
package com.veldalio.radio.core.network.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veldalio.radio.core.network.model.Item

class HomeContentItemConverter {

    private val gson = Gson()

    @TypeConverter
    fun stringToItem(data: String?): List<Item> {
        return data?.takeIf { it.isNotBlank() }?.let {
            try {
                gson.fromJson(data, HOME_CONTENT_ITEM_LIST_TYPE)
            } catch (e: Exception) {
                emptyList()
            }
        } ?: emptyList()
    }

    @TypeConverter
    fun itemToString(item: List<Item>): String {
        return try {
            // An empty string written here is blank, so stringToItem reads it back as an empty
            // list.
            gson.toJson(item)
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        private val HOME_CONTENT_ITEM_LIST_TYPE = object : TypeToken<List<Item>>() {}.type
    }
}
