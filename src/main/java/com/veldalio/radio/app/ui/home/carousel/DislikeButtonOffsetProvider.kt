/*
 * Computes a vertical-only pixel offset for the dislike button from two measured heights held in
 * shared state. Both heights are read on each call, so the offset follows later measurements. The
 * density passed to invoke is ignored in favour of the constructor's.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

class DislikeButtonOffsetProvider(
    private val dislikeButtonHeight: MutableState<Int>,
    private val density: Density,
    private val imageBoxHeight: MutableState<Int>,
) : (Density) -> IntOffset {

    override fun invoke(density: Density): IntOffset {
        val size = dislikeButtonHeight.value
        // With density 2 (48 dp = 96 px), a 120 px button gives y = 12, a 400 px image box gives
        // 400 - 72 = 328, and the result is 316.
        val y = (size.toFloat() - with(this.density) { 48.dp.roundToPx() }) / 2f
        val concentricHeight = this.imageBoxHeight.value * 1f -
            with(this.density) { 48.dp.roundToPx() } * 0.75f
        return IntOffset(x = 0, y = (concentricHeight - y).toInt())
    }
}
