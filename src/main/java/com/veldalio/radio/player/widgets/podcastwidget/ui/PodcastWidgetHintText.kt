/*
 * Draws a single centred hint line in 11 sp text across the full width, in the colour given to the
 * constructor.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

class PodcastWidgetHintText(
    private val colorText: Color,
) {

    /**
     * This is a plain member named invoke, without the operator modifier, so callers must write
     * hint.invoke() rather than hint(). It needs no layout scope and keeps 34 dp of empty space
     * below the text. maxLines = 1 truncates the hint instead of wrapping it.
     */
    @Composable
    fun invoke() {
        Text(
            text = "Episoder du hører på eller følger vises her",
            modifier = GlanceModifier.fillMaxWidth().padding(bottom = 34.dp),
            maxLines = 1,
            style = TextStyle(
                color = ColorProvider(colorText),
                fontSize = 11.sp, textAlign = TextAlign.Center
            )
        )
    }
}
