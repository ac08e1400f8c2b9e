/*
 * Shows one line of fixed placeholder text in the given colour, for a podcast widget that has no
 * episodes to list.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.glance.layout.ColumnScope
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

class PodcastWidgetEmptyText(
    private val colorText: Color
) {
    /**
     * This is a ColumnScope extension and not an operator, so it is called as invoke() from inside
     * a Column, with an instance as receiver.
     */
    @Composable
    fun ColumnScope.invoke() {
        Text(
            text = "Nyeste Podkast episoder dukker opp her",
            style = TextStyle(color = ColorProvider(colorText))
        )
    }
}
