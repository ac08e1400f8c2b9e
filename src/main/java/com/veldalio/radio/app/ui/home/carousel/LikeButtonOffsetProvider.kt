/*
 * Derives the like button's vertical pixel offset with the same formula as
 * DislikeButtonOffsetProvider: the image box height less three quarters of 48 dp, minus half the
 * amount by which the button exceeds 48 dp. x is always 0.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

class LikeButtonOffsetProvider(
    private val likeButtonHeight: MutableState<Int>,
    private val density: Density,
    private val imageBoxHeight: MutableState<Int>,
) : (Density) -> IntOffset {

    override fun invoke(density: Density): IntOffset {
        val size = likeButtonHeight.value
        val y = (size.toFloat() - with(this.density) { 48.dp.roundToPx() }) / 2f
        val concentricHeight = this.imageBoxHeight.value * 1f -
            with(this.density) { 48.dp.roundToPx() } * 0.75f
        // With density 3 (48 dp = 144 px), a 144 px button and a 300 px box give y = 0 and 300 -
        // 108 = 192. toInt truncates toward zero.
        return IntOffset(x = 0, y = (concentricHeight - y).toInt())
    }
}
