package com.veldalio.radio.player.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints

/**
 * A box as tall as its smallest child: every child is measured, the box takes the height of the
 * lowest one (and the widest width), and whatever of the taller children does not fit is clipped.
 */
@Composable
fun SmallestHeightBox(
    backgroundColor: Color,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = Modifier
            .background(backgroundColor)
            .clipToBounds(),
    ) {
        val boxScope = this
        Layout(content = { boxScope.content() }) { measurables, constraints ->
            val placeables = measurables.map {
                it.measure(constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity))
            }
            val width = (placeables.maxOfOrNull { it.width } ?: constraints.minWidth)
                .coerceIn(constraints.minWidth, constraints.maxWidth)
            val height = (placeables.minOfOrNull { it.height } ?: constraints.minHeight)
                .coerceIn(constraints.minHeight, constraints.maxHeight)
            layout(width, height) {
                placeables.forEach { it.placeRelative(0, 0) }
            }
        }
    }
}
