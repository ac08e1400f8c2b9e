/*
 * Writes the playback state and playWhenReady into a MutablePreferences supplied by the caller,
 * using the keys PodcastGlanceWidget reads, and logs the new state next to the old one. It
 * triggers no redraw itself.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey

import timber.log.Timber

fun MutablePreferences.updatePlaybackStateContent(playbackState: Int, playWhenReady: Boolean) {
    val oldState = this[intPreferencesKey("podcastAppWidget_playbackState")]
    set(intPreferencesKey("podcastAppWidget_playbackState"), playbackState)
    set(booleanPreferencesKey("podcastAppWidget_playWhenReady"), playWhenReady)
    Timber.i("WidgetShouldUpdateNow: Update Content $playbackState && $oldState")
}
