/*
 * Reads two values written elsewhere: the channel JSON from updateChannelsEdit and the media id
 * from updateCurrentPlayingMediaEdit. If either is missing, the preferences are left untouched.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

import com.google.gson.GsonBuilder
import com.veldalio.radio.core.models.classes.RadioChannelItem

internal suspend fun updateContentTitleEdit(
    preferences: MutablePreferences,
){

    // Show the name of the channel from the stored radio media id as title and clear the subtitle
    val enabledListJson = preferences[stringPreferencesKey("appwidget_channels")]
    val lastRadioMediaId = preferences[stringPreferencesKey("appwidget_radio_mediaId")]

    // A missing or malformed JSON string yields an empty list, so no title can match.
    val enabled = try {
        enabledListJson?.let { GsonBuilder().create().fromJson<List<RadioChannelItem>>(it, RadioGlanceWidget.RADIO_LIST_TYPE) } ?: emptyList()
    } catch (e: Exception) { emptyList() }

    // The channel id is the second dash-separated segment; for example, "radio-12" gives 12. A
    // missing or non-numeric segment means nothing is written.
    val parts = lastRadioMediaId?.split("-")
    val chId = parts?.getOrNull(1)?.toIntOrNull()

    chId?.let { id ->
        val match = enabled.firstOrNull { it.id == id }
        // An id that is not in the list also leaves the title and subtitle unchanged. A null name
        // stores an empty title.
        match?.let {
            preferences[stringPreferencesKey("appwidget_metadata_title")] = it.name ?: ""
            preferences.remove(stringPreferencesKey("appwidget_metadata_subtitle"))
        }
    }

}
