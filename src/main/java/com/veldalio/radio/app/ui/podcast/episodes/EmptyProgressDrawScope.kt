/*
 * A DrawScope callback that draws nothing, a shared no-op draw lambda.
 */
package com.veldalio.radio.app.ui.podcast.episodes

import androidx.compose.ui.graphics.drawscope.DrawScope

private object EmptyProgressDrawScope : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {}
}
