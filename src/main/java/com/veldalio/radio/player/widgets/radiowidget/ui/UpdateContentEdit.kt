package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

import timber.log.Timber

internal suspend fun updateContentEdit(preferences: MutablePreferences, playbackState: Int, playWhenReady: Boolean){

    // Read before the overwrite so the log can show old and new state; null before any first
    // write.
    val prevStatus = (preferences[PreferencesKeys.intKey("appwidget_playbackState")])
    preferences[PreferencesKeys.intKey("appwidget_playbackState")] = playbackState
    preferences[PreferencesKeys.booleanKey("appwidget_playWhenReady")] = playWhenReady
    Timber.i("WidgetShouldUpdateNow: Update Content $playbackState && $prevStatus")
}
