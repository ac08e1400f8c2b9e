/*
 * Draws a black circular progress indicator that fills all the space its parent gives it.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.layout.fillMaxSize
import androidx.glance.unit.ColorProvider

@Composable
fun RadioWidgetPlayerInfoIndicator() {
    CircularProgressIndicator(
        modifier = GlanceModifier.fillMaxSize(), color = ColorProvider(Color.Black)
    )
}
