/*
 * Builds a FabButtonSub that defaults to white icons and a background parsed from a hex string.
 * The tints are handed to the constructor with iconTint first, reversing the parameter order.
 */
@file:JvmName("FabButtonSubKt")

package com.veldalio.radio.app.ui.buttons.multi_floating_action_button

import androidx.compose.ui.graphics.Color

fun FabButtonSub(
    backgroundTint: Color = Color(android.graphics.Color.parseColor("#c6168d")),
    iconTint: Color = Color.White,
): FabButtonSub = FabButtonSubImpl(iconTint, backgroundTint)
