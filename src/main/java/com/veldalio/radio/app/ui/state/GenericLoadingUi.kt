/*
 * Shows a spinner in the caller's colour, centred in a box whose size comes from the caller's
 * modifier.
 */
package com.veldalio.radio.app.ui.state

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun GenericLoadingUi(
    modifier: Modifier = Modifier,
    color: Color,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // With no progress value the indicator spins without end, and because colour has no
        // default, every caller must choose a tint.
        CircularProgressIndicator(color = color)
    }
}
