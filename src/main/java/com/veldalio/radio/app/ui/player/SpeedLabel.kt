/*
 * Row content that shows the current playback speed text on one line at 16sp.
 */
package com.veldalio.radio.app.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class SpeedLabel(
    private val rememberTextSpeed: MutableState<String>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading the MutableState value here makes the label recompose whenever the shared speed
        // text changes.
        Text(text = rememberTextSpeed.value, fontSize = 16.sp, maxLines = 1)
    }
}
