/*
 * Row content that renders the remaining sleep time as one bold white 14sp line, padded 8dp and
 * ellipsized if too long.
 */
package com.veldalio.radio.app.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows the remaining sleep time as produced by formatMillisecondsToMMSS.
 */
internal class SleepTimerLabel(
    private val sleepTimer: Long
) : @Composable (RowScope) -> Unit {
    /**
     * Takes RowScope so the label can be passed wherever a RowScope content lambda is expected.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        // sleepTimer is fixed at construction, so the text changes only when a new SleepTimerLabel
        // is built; the zero-offset shadow with 8f blur draws an even dark halo around the white
        // glyphs.
        Text(
            text = formatMillisecondsToMMSS(sleepTimer),
            modifier = Modifier.padding(8.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(
                shadow = Shadow(
                    color = Color.Black,
                    offset = Offset.Zero,
                    blurRadius = 8f
                )
            )
        )
    }
}
