/*
 * Describes one menu entry as an icon and a label, compared by value.
 */
package com.veldalio.radio.app.ui.buttons.multi_floating_action_button

import androidx.compose.ui.graphics.vector.ImageVector

data class FabButtonItem(
    val iconRes: ImageVector,
    val label: String
)
