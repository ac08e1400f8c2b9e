/*
 * Dividing by the user's font scale keeps text at a fixed size: 12 at fontScale 1.5 becomes 8.sp,
 * which is drawn as 12.
 */
package com.veldalio.radio.app.ui.ext

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Suppress("unused")
val Int.nonScaledSp: TextUnit
    @Composable
    get() = (this / LocalDensity.current.fontScale).sp
