/*
 * Suspends for 200 milliseconds and then refreshes all placed instances of PodcastGlanceWidget
 * with updateAll.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import android.content.Context

import androidx.glance.appwidget.updateAll

import kotlinx.coroutines.delay

suspend fun debounceUpdate(context: Context) {
    delay(200)
    PodcastGlanceWidget.updateAll(context)
}
