/*
 * Modifier extensions: a click handler that ignores taps coming too soon after the last accepted
 * one, a line drawn across the top edge over the content, and a helper that appends one of two
 * modifier builders based on a flag.
 */
package com.veldalio.radio.app.ui.ext

import androidx.compose.foundation.clickable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.unit.Dp

/**
 * Clickable with debounce to prevent accidental and fast double taps
 */
inline fun Modifier.debounceClickable(
    debounceInterval: Long = 400L,
    crossinline onClick: () -> Unit,
): Modifier {
    return composed {
        // Kept per element across recompositions, and starting at 0 lets the first tap through.
        var lastClickTime by remember { mutableStateOf(0L) }
        clickable {
            val currentTime = System.currentTimeMillis()
            // Dropped taps do not move lastClickTime: with 400 ms, taps at 1000, 1300 and 1450
            // run, are skipped, then run, since 1450 - 1000 = 450.
            if (currentTime - lastClickTime < debounceInterval) {
                return@clickable
            }
            lastClickTime = currentTime
            onClick.invoke()
        }
    }
}

/**
 * Draw only top border on a view.
 *
 * @return Modifier
 */
fun Modifier.topRectBorder(
    width: Dp = Dp.Hairline,
    brush: Brush = SolidColor(Color.Black),
) = this.composed(
    factory = {
        val modifier = Modifier.drawWithCache {
            // Drawing after drawContent puts the line over the content, inset from both ends by
            // the width's raw value.
            onDrawWithContent {
                drawContent() // Make sure content is drawn normally
                // Draw line
                drawLine(
                    brush = brush,
                    start = Offset(0f + width.value, 0f),
                    end = Offset(size.width - width.value, 0f),
                )
            }
        }
        this.then(modifier)
    },
    inspectorInfo = debugInspectorInfo { // Optional for layoutInspector
        name = "border"
        properties["width"] = width
        // A SolidColor is reported as a plain color so the inspector shows it directly.
        if (brush is SolidColor) {
            properties["color"] = brush.value
            value = brush.value
        } else {
            properties["brush"] = brush
        }
        properties["shape"] = RectangleShape
    },
)

fun Modifier.conditional(
    condition: Boolean,
    ifTrue: Modifier.() -> Modifier,
    ifFalse: Modifier.() -> Modifier = { this },
): Modifier {
    // Both builders receive an empty Modifier and their result is chained onto this, so the
    // default ifFalse leaves the chain unchanged.
    return if (condition) {
        then(ifTrue(Modifier))
    } else {
        then(ifFalse(Modifier))
    }
}
