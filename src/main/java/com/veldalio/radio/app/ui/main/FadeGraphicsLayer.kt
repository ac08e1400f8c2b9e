/*
 * Copies a Compose float state into the graphics layer's alpha each time the layer block runs.
 */
package com.veldalio.radio.app.ui.main

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class FadeGraphicsLayer(private val alpha: State<Float>) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // The state is read inside the layer block, not during composition.
        graphicsLayer.alpha = alpha.value
    }
}
