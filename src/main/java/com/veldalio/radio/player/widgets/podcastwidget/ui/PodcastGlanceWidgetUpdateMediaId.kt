package com.veldalio.radio.player.widgets.podcastwidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringKey

suspend fun MutablePreferences.updateMediaId(lastMediaId: String) {
    // updateGuiEpisode writes this same key, so whichever call runs last wins.
    this[stringKey("podcastAppWidget_current_mediaId")] = lastMediaId
}
