/*
 * Renders a design-time preview of RadioGlanceWidget inside a simulated app widget host, laid out
 * as a 200 by 200 dp square.
 */
package com.veldalio.radio.player.widgets

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.ExperimentalGlanceRemoteViewsApi
import com.google.android.glance.appwidget.host.glance.GlanceAppWidgetHostPreview
import com.veldalio.radio.player.widgets.radiowidget.ui.RadioGlanceWidget

/**
 * The opt-in is needed because GlanceAppWidgetHostPreview builds on Glance's experimental
 * RemoteViews API.
 */
@OptIn(ExperimentalGlanceRemoteViewsApi::class)
@Preview(widthDp = 200, heightDp = 200)
@Composable
fun SampleGlanceWidgetPreview() {
    val sizeModifier = Modifier.fillMaxSize()
    // displaySize matches the @Preview dimensions, so the widget is laid out at the same size as
    // the preview frame.
    GlanceAppWidgetHostPreview(
        glanceAppWidget = RadioGlanceWidget,
        modifier = sizeModifier,
        displaySize = DpSize(200.dp, 200.dp),
    )
}
