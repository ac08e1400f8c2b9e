/*
 * Internal implementation of FabButtonMain that keeps the icon and rotation exactly as given.
 */
package com.veldalio.radio.app.ui.buttons.multi_floating_action_button

import androidx.compose.ui.graphics.vector.ImageVector

internal class FabButtonMainImpl(
    override val iconRes: ImageVector,
    override val iconRotate: Float?
) : FabButtonMain
