/*
 * Renders RadioGlanceWidget.Content as a preview, passing the current values of its widgetState
 * flows plus two strings read from Glance preferences state.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.currentState

@Composable
fun RadioGlanceWidgetPreviewContent() {
    RadioGlanceWidget.Content(
        channels = RadioGlanceWidget.widgetState.channels().collectAsState().value,
        state = RadioGlanceWidget.widgetState.playbackState().collectAsState().value,
        nowPlaying = RadioGlanceWidget.widgetState.nowPlaying().collectAsState().value,
        reloadCarousel = currentState(key = stringPreferencesKey("appwidget_radio_mediaId")),
        mediaId =
            currentState(key = stringPreferencesKey("appwidget_last_played_mediaId"))
    )
}
