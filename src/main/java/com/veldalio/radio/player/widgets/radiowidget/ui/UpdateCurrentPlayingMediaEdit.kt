/*
 * Records the current radio media id and the last played media id for the widget. A null last
 * played id is stored as an empty string.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal suspend fun updateCurrentPlayingMediaEdit(
    preferences: MutablePreferences,
    lastRadioMediaId: String,
    lastPlayedMediaId: String?
) {
    preferences[stringPreferencesKey("appwidget_radio_mediaId")] = lastRadioMediaId
    preferences[stringPreferencesKey("appwidget_last_played_mediaId")] = lastPlayedMediaId ?: ""
}
