/*
 * Declares the main button's icon and its optional rotation, which may be null.
 */
package com.veldalio.radio.app.ui.buttons.multi_floating_action_button

import androidx.compose.ui.graphics.vector.ImageVector

interface FabButtonMain {
    val iconRes: ImageVector
    val iconRotate: Float?
}
