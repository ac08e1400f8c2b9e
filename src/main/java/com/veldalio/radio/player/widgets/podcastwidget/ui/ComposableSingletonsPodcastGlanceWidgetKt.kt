/*
 * Holds two composable lambdas as shared single values: one renders the podcast widget's content,
 * and the other draws a fixed-height banner image for the widget.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import com.veldalio.radio.player.R

object ComposableSingletonsPodcastGlanceWidgetKt {
    internal val lambda_1: @Composable (() -> Unit) = {
        PodcastGlanceWidget.Content()
    }

    /**
     * Height is fixed at 24dp and width fills the parent, so ContentScale.Fit scales the drawable
     * to fit within that box without cropping.
     */
    internal val lambda_2: @Composable (() -> Unit) = {
        val img = ImageProvider(R.drawable.lan_logo_banner_white)
        val contentDescription = "app icon"
        val modifier = GlanceModifier
            .height(24.dp)
            .fillMaxWidth()
        val contentScale = ContentScale.Fit
        Image(img, contentDescription, modifier = modifier, contentScale = contentScale)
    }
}
