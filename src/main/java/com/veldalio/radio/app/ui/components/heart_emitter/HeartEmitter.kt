/*
 * Draws animated hearts whose state lives in HeartEmitterViewModel. The composable collects the
 * view model's heart list and tells the view model the box size, the density and whether external
 * hearts are enabled. It repaints every heart on a canvas whenever the list changes. While the
 * list is non-empty, a loop asks the view model to filter its hearts about sixty times a second.
 * createHeartPath turns one heart into a cubic-curve heart outline and fills it with the heart's
 * colour.
 */
package com.veldalio.radio.app.ui.components.heart_emitter

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * The minimum size is 48 dp scaled by each factor, so factors of 2 and 1 give at least 96 by 48
 * dp; the modifier can still make the box larger.
 */
@Composable
fun HeartEmitterBox(
    modifier: Modifier = Modifier,
    viewModel: HeartEmitterViewModel,
    widthFactor: Float = 1f,
    heightFactor: Float = 1f,
    shouldEmitExternalHearts: Boolean,
) {
    val density = LocalDensity.current
    // Each new list from the view model recomposes this box, which redraws the canvas and can
    // restart the filter loop below.
    val hearts by viewModel.hearts.collectAsState()
    BoxWithConstraints(
        modifier = modifier.sizeIn(minWidth = 48.dp * widthFactor, minHeight = 48.dp * heightFactor),
    ) {
        // Keyed on the flag, so the view model hears about it on first composition and then only
        // when the flag changes.
        LaunchedEffect(shouldEmitExternalHearts) {
            viewModel.setHeartEmitterEnabled(shouldEmitExternalHearts)
        }
        LaunchedEffect(maxWidth, maxHeight, density) {
            // Height is passed before width, and both are plain dp numbers taken from .value
            // rather than pixels. The effect reruns when the constraints or the density change.
            viewModel.setBoxSizeAndDensity(maxHeight.value, maxWidth.value, density)
        }

        Canvas(
            modifier = Modifier.fillMaxSize(),
        ) {
            // Sorting by owner sets the paint order, so hearts with a larger owner are drawn later
            // and appear on top. Each heart scales around the middle of its top edge: with x =
            // 100, size = 20 and density 2, the pivot is (120, y).
            hearts.sortedBy { it.owner }.forEach { heart ->
                withTransform(
                    { scale(heart.scale, heart.scale, Offset(heart.x + heart.size / 2 * density.density, heart.y)) },
                ) {
                    createHeartPath(heart, density)
                }
            }
        }

        // Keep filtering the hearts roughly once per frame while any are on screen
        LaunchedEffect(hearts.isNotEmpty()) {
            // hearts is a State delegate, so every check reads the current list, and the loop ends
            // once the view model empties it.
            while (hearts.isNotEmpty()) {
                viewModel.filterHearts()
                // Integer division gives a 16 ms wait.
                delay(1000L / 60)
            }
        }
    }
}

/**
 * heart.x and heart.y are the top-left corner in pixels. Every point adds a fraction of heart.size
 * times density, so a heart of size 20 at density 2 spans 40 px and its tip sits at y + 40.
 */
fun DrawScope.createHeartPath(heart: Heart, density: Density) {
    val path = Path().apply {
        // Start on the left edge
        moveTo(heart.x, heart.y + (0.35055f * heart.size * density.density))

        // Left side down towards the bottom tip
        cubicTo(
            heart.x,
            heart.y + (0.57512f * heart.size * density.density),
            heart.x + (0.17647f * heart.size * density.density),
            heart.y + (0.79599f * heart.size * density.density),
            heart.x + (0.45526f * heart.size * density.density),
            heart.y + (0.98577f * heart.size * density.density),
        )

        // Rounded bottom tip
        cubicTo(
            heart.x + (0.46564f * heart.size) * density.density,
            heart.y + (0.99262f * heart.size) * density.density,
            heart.x + (0.48047f * heart.size) * density.density,
            heart.y + heart.size * density.density,
            heart.x + (0.49085f * heart.size) * density.density,
            heart.y + heart.size * density.density,
        )

        // This is the second half of the rounded tip, mirroring the previous curve around x at
        // 0.49085 of the size.
        cubicTo(
            heart.x + (0.50123f * heart.size) * density.density,
            heart.y + heart.size * density.density,
            heart.x + (0.51606f * heart.size) * density.density,
            heart.y + (0.99262f * heart.size) * density.density,
            heart.x + (0.52694f * heart.size) * density.density,
            heart.y + (0.98577f * heart.size) * density.density,
        )

        // Right side up to the right edge (mirrored)
        cubicTo(
            heart.x + (0.80524f * heart.size) * density.density,
            heart.y + (0.79599f * heart.size) * density.density,
            heart.x + (0.98171f * heart.size) * density.density,
            heart.y + (0.57512f * heart.size) * density.density,
            heart.x + (0.98171f * heart.size) * density.density,
            heart.y + (0.35055f * heart.size) * density.density,
        )

        // Right lobe over the top into the centre dip
        cubicTo(
            heart.x + (0.98171f * heart.size) * density.density,
            heart.y + (0.16394f * heart.size) * density.density,
            heart.x + (0.86159f * heart.size) * density.density,
            heart.y + (0.03216f * heart.size) * density.density,
            heart.x + (0.70143f * heart.size) * density.density,
            heart.y + (0.03216f * heart.size) * density.density,
        )

        // The curve falls from the right lobe's top into the centre dip, at 0.49085 across and
        // 0.14971 down.
        cubicTo(
            heart.x + (0.60998f * heart.size) * density.density,
            heart.y + (0.03216f * heart.size) * density.density,
            heart.x + (0.53583f * heart.size) * density.density,
            heart.y + (0.07855f * heart.size) * density.density,
            heart.x + (0.49085f * heart.size) * density.density,
            heart.y + (0.14971f * heart.size) * density.density,
        )

        // Left lobe back to the start (mirrored)
        cubicTo(
            heart.x + (0.44686f * heart.size) * density.density,
            heart.y + (0.07907f * heart.size) * density.density,
            heart.x + (0.37172f * heart.size) * density.density,
            heart.y + (0.03216f * heart.size) * density.density,
            heart.x + (0.28028f * heart.size) * density.density,
            heart.y + (0.03216f * heart.size) * density.density,
        )

        // The curve ends exactly on the starting point at 0.35055 of the height, so close() adds
        // no visible segment.
        cubicTo(
            heart.x + (0.12012f * heart.size) * density.density,
            heart.y + (0.03216f * heart.size) * density.density,
            heart.x,
            heart.y + (0.16394f * heart.size) * density.density,
            heart.x,
            heart.y + (0.35055f * heart.size) * density.density,
        )

        close()
    }

    // Only hearts with alpha exactly 1 get a visible outline, a 25% black stroke; any other alpha
    // makes the stroke fully transparent. The width of 2 is in pixels and is not scaled by
    // density.
    drawPath(
        path = path,
        color = Color.Black.copy(alpha = if (heart.alpha == 1f) 0.25f else 0f),
        style = Stroke(width = 2f),
    )
    // The fill is drawn after the stroke, so it covers the inner half of the outline.
    drawPath(
        path = path,
        color = heart.color.copy(alpha = heart.alpha),
    )
}
