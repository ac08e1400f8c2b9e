/*
 * Turns a Boolean button result into a HeartState for musicId and hands it to the view model: true
 * becomes LIKED and false becomes NEUTRAL, so no other state is ever set here.
 */
package com.veldalio.radio.app.ui.home.carousel

import com.veldalio.radio.app.ui.components.heart_emitter.HeartEmitterViewModel
import com.veldalio.radio.app.ui.components.heart_emitter.HeartState

class LikedStateSetter(
    private val viewModel: HeartEmitterViewModel,
    private val musicId: String,
) : (Boolean) -> Unit {

    override fun invoke(likedState: Boolean) {
        val heartState = if (likedState) HeartState.LIKED else HeartState.NEUTRAL
        viewModel.setLikedState(heartState, musicId)
    }
}
