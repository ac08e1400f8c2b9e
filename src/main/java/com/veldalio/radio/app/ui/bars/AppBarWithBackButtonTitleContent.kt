/*
 * Shows the title of an app bar that has a back button, as white, left-aligned h6 text across the
 * full width.
 */
package com.veldalio.radio.app.ui.bars

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun AppBarWithBackButtonTitleContent(
    title: String,
) {
    // The 16 dp end padding keeps the text clear of the bar's end edge. A title longer than two
    // lines is cut and ends in an ellipsis.
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = 16.dp),
        color = Color.White,
        textAlign = TextAlign.Left,
        style = MaterialTheme.typography.h6,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
    )
}
