/*
 * Creates FabButtonMain values through a function named after the interface, so callers never see
 * the internal class. If nothing is passed, it uses the AddReaction icon with a rotation of 45.
 */
@file:JvmName("FabButtonMainKt")

package com.veldalio.radio.app.ui.buttons.multi_floating_action_button

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddReaction
import androidx.compose.ui.graphics.vector.ImageVector

fun FabButtonMain(
    iconRes: ImageVector = Icons.Filled.AddReaction,
    iconRotate: Float? = 45f,
): FabButtonMain = FabButtonMainImpl(iconRes, iconRotate)
