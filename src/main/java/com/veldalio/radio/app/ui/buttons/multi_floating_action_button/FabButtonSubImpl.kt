/*
 * Internal FabButtonSub implementation that stores both tints exactly as passed.
 */
package com.veldalio.radio.app.ui.buttons.multi_floating_action_button

import androidx.compose.ui.graphics.Color

internal class FabButtonSubImpl(
    override val iconTint: Color,
    override val backgroundTint: Color
) : FabButtonSub
