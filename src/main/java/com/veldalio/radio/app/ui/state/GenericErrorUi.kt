/*
 * Shows an error message centred in whatever area the caller's modifier gives the box.
 */
package com.veldalio.radio.app.ui.state

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun GenericErrorUi(
    modifier: Modifier = Modifier,
    errorText: String,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // The text gets a fresh Modifier, so sizing or padding passed by the caller applies only
        // to the surrounding box.
        Text(errorText, Modifier)
    }
}
