/*
 * Stores the player's playback state and play-when-ready flag in the widget preferences, replacing
 * any earlier values.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey

import timber.log.Timber

internal suspend fun updateContentEdit(preferences: MutablePreferences, playbackState: Int, playWhenReady: Boolean){

    // This is read before the write so that the log shows both the new and old state; it is null
    // when no state was stored yet.
    val prevStatus = (preferences[intPreferencesKey("appwidget_playbackState")])
    preferences[intPreferencesKey("appwidget_playbackState")] = playbackState
    preferences[booleanPreferencesKey("appwidget_playWhenReady")] = playWhenReady
    Timber.i("WidgetShouldUpdateNow: Update Content $playbackState && $prevStatus")
}
