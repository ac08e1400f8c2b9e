/*
 * Lays out the medium widget body inside a Glance column. An info section takes the column's
 * remaining height, and a player bar sits below it. Both children receive blackText so their text
 * colours match. Only the bar receives playbackState, playWhenReady and backgroundColor, while
 * only the info section receives the title, subtitle, channel list, bitmap and intent.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import com.veldalio.radio.core.models.classes.RadioChannelItem

internal class RadioGlanceWidgetMediumBox1(
    private val title: String,
    private val subtitle: String,
    private val listWithChannels: List<RadioChannelItem>,
    private val radioMediaId: String?,
    private val lastPlayedMediaId: String?,
    private val imageBitmap: Bitmap?,
    private val intent: Intent?,
    private val blackText: Boolean,
    private val playbackState: Int,
    private val playWhenReady: Boolean,
    private val backgroundColor: String?
) {
    @Composable
    fun invoke(columnScope: ColumnScope) {
        RadioWidgetPlayerInfo(
            with(columnScope) {
                GlanceModifier
                    .fillMaxWidth()
                    .defaultWeight()
            }
                .padding(10.dp),
            title,
            subtitle,
            listWithChannels,
            radioMediaId,
            lastPlayedMediaId,
            imageBitmap,
            intent,
            blackText
        )
        // Because it is emitted after the weighted info section, the bar sits beneath it and keeps
        // its own height.
        RadioWidgetPlayerBar(
            playbackState,
            playWhenReady,
            radioMediaId,
            lastPlayedMediaId,
            backgroundColor,
            blackText
        )
    }
}
