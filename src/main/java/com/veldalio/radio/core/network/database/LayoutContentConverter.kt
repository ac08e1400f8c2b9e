package com.veldalio.radio.core.network.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veldalio.radio.core.network.model.ContentLayout

class LayoutContentConverter {

    private val gson = Gson()

    @TypeConverter
    fun stringToLayoutContent(data: String?): ContentLayout {
        // Never returns null: null, blank, malformed or JSON "null" input all give a placeholder
        // with an empty type and no modifiers.
        return data?.takeIf { it.isNotBlank() }?.let {
            try {
                gson.fromJson(data, LAYOUT_CONTENT_TYPE)
            } catch (e: Exception) {
                ContentLayout(type = "", modifiers = arrayListOf())
            }
        } ?: ContentLayout(type = "", modifiers = arrayListOf())
    }

    /**
     * A failed write stores "", which reads back as the empty-id placeholder.
     */
    @TypeConverter
    fun layoutContentToString(item: ContentLayout): String {
        return try {
            gson.toJson(item)
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        private val LAYOUT_CONTENT_TYPE =
            object : TypeToken<ContentLayout>() {}.type
    }
}
