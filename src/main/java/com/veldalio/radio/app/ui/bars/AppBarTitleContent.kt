/*
 * Shows an app bar title as a single white, left-aligned h6 text spanning the full width, with no
 * line limit or ellipsis set.
 */
package com.veldalio.radio.app.ui.bars

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.fillMaxWidth

@Composable
internal fun AppBarTitleContent(title: String) {
    Text(
        text = title,
        modifier = Modifier.fillMaxWidth(),
        color = Color.White,
        textAlign = TextAlign.Left,
        style = MaterialTheme.typography.h6
    )
}
