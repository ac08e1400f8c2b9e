/*
 * Overwrites the stored current media id, the same key that updateGuiEpisode writes when it is
 * given a non-null id.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

suspend fun MutablePreferences.updateMediaId(lastMediaId: String) {
    this[stringPreferencesKey("podcastAppWidget_current_mediaId")] = lastMediaId
}
