/*
 * Draws a fixed body1 text label in red, unlike the white profile labels, placed inside a Row.
 */
package com.veldalio.radio.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.EndAccountLabel()
{
    Text(
        text = "Avslutt konto",
        color = Color.Red,
        style = MaterialTheme.typography.body1
    )
}
