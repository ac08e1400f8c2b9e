/*
 * Draws a fixed white body1 text label, placed inside a Row through the RowScope receiver.
 */
package com.veldalio.radio.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.EditProfileLabel()
{
    Text(
        text = "Endre profil",
        color = Color.White,
        style = MaterialTheme.typography.body1
    )
}
