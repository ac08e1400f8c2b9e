/*
 * Draws the heart animation for one carousel page when its Boolean flag is true and nothing when
 * it is false, so an enclosing AnimatedContent can fade between a 150 dp wide HeartEmitterBox and
 * empty content.
 */
package com.veldalio.radio.app.ui.home.carousel

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.veldalio.radio.app.ui.components.heart_emitter.HeartEmitterBox
import com.veldalio.radio.app.ui.components.heart_emitter.HeartEmitterViewModel

class CarouselHeartEmitterContent(
    private val viewModel: HeartEmitterViewModel,
    private val currentPage: Int?,
    private val channelId: Int
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        showHeartEmitter: Boolean,
    ) {
        // Heart emission
        if (showHeartEmitter) {
            // Dpsize size of heart animation:
            val animationSize = 150.dp

            // shouldEmitExternalHearts is true only when currentPage equals channelId; a null
            // currentPage never equals an Int, so it gives false. The scope argument is not used.
            HeartEmitterBox(
                modifier = Modifier.width(animationSize),
                viewModel = viewModel,
                widthFactor = 1f,
                heightFactor = 1f,
                shouldEmitExternalHearts = currentPage == channelId
            )
        }
    }
}
