/*
 * Renders the small widget as a single info section that fills the whole widget with 10 dp of
 * padding and has no separate player bar. Instead, the play button inside the info section is
 * switched on and fed playWhenReady and playbackState.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import com.veldalio.radio.core.models.classes.RadioChannelItem

internal class RadioGlanceWidgetSmallBox1(
    private val title: String,
    private val subtitle: String,
    private val listWithChannels: List<RadioChannelItem>,
    private val radioMediaId: String?,
    private val lastPlayedMediaId: String?,
    private val imageBitmap: Bitmap?,
    private val intent: Intent?,
    private val blackText: Boolean,
    private val playWhenReady: Boolean,
    private val playbackState: Int
) {
    @Composable
    fun invoke() {
        // The last three arguments are named. The medium layout omits them, so there they fall
        // back to their defaults.
        RadioWidgetPlayerInfo(
            GlanceModifier.fillMaxSize().padding(10.dp),
            title,
            subtitle,
            listWithChannels,
            radioMediaId,
            lastPlayedMediaId,
            imageBitmap,
            intent,
            blackText, playButtonEnabled = true, playWhenReady = playWhenReady, playbackState = playbackState)
    }
}
