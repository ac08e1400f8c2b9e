/*
 * Wraps a vector icon and its tint; invoking an instance inside a composition draws a Material
 * icon labelled "Visibility" in that color.
 */
package com.veldalio.radio.app.ui.components

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private class ConfirmPasswordVisibilityIcon(
    private val icon: ImageVector,
    private val iconColor: Color
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = icon,
            contentDescription = "Visibility",
            tint = iconColor
        )
    }

}
