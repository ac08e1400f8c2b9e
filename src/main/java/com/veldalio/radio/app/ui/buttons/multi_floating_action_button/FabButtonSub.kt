/*
 * Declares the icon tint and background tint used by the sub-buttons.
 */
package com.veldalio.radio.app.ui.buttons.multi_floating_action_button

import androidx.compose.ui.graphics.Color

interface FabButtonSub {
    val iconTint: Color
    val backgroundTint: Color
}
