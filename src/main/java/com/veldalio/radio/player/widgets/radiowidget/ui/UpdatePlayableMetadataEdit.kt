/*
 * Writes the given title and subtitle into the widget preferences as plain strings, replacing the
 * previous metadata.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal suspend fun updatePlayableMetadataEdit(
    preferences: MutablePreferences,
    title: CharSequence,
    subtitle: CharSequence
) {
    preferences[stringPreferencesKey("appwidget_metadata_title")] = title.toString()
    preferences[stringPreferencesKey("appwidget_metadata_subtitle")] = subtitle.toString()
}
