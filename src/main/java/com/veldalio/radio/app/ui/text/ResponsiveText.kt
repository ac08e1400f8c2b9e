package com.veldalio.radio.app.ui.text

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/***
 * When to use the ResponsiveText you may ask? Well, if you need a Composable that is signaling
 * that it's clipping due to overlap for instance! When the text will be actually ellipsized to start with
 * the function will call the [onResize] with a text unit that is scaled by %TEXT_SCALING_REDUCTION.
 *
 * When the text is clipped the onResize method should typically assign the new text and re-compose.
 */
@Composable
fun ResponsiveText(
    modifier: Modifier = Modifier,
    fontSize: TextUnit,
    text: String,
    color: Color = Color.Black,
    textStyle: TextStyle,
    maxLines: Int = 1,
    onResize: (TextUnit) -> Unit,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontStyle = textStyle.fontStyle,
        fontWeight = textStyle.fontWeight,
        fontFamily = textStyle.fontFamily,
        lineHeight = textStyle.lineHeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        onTextLayout = { result ->
            if (result.isLineEllipsized(result.lineCount - 1)) {
                // Only the last laid-out line is checked, since that is where maxLines truncation
                // ellipsizes. This fires on every layout that still clips, so the caller must pass
                // the reduced size back as fontSize for the text to keep shrinking: 20.sp, then
                // 18.sp, then 16.2.sp.
                onResize(
                    fontSize * TEXT_SCALING_REDUCTION
                )
            }
        },
    )
}

/**
 * Each resize step keeps 90% of the current size.
 */
private const val TEXT_SCALING_REDUCTION = 0.9f
