/*
 * Suspends for 200 milliseconds, then asks Glance to refresh every placed RadioGlanceWidget.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import android.content.Context
import androidx.glance.appwidget.updateAll
import kotlinx.coroutines.delay

suspend fun delayThenUpdateAll(context: Context) {
    delay(200)
    RadioGlanceWidget.updateAll(context)
}
