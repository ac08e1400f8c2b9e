/*
 * Composable body of the icon card: it loads the icon at a small requested height and draws it in
 * a fixed box.
 */
package com.veldalio.radio.app.ui.radio

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

/**
 * Wrapped by rememberComposableLambda under key -511395349 in RadioImageIconConstraintLayout; icon
 * is the image URL that gets the size query appended.
 */
internal class RadioImageIconContent(val icon: String) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // As in the layout body, the group is skipped when the flags show no changed input and the
        // composer allows skipping.
        if ((flags and 0x3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -511395349,
                flags,
                -1,
                "com.veldalio.radio.app.ui.radio.RadioImageIcon.<anonymous>.<anonymous> (RadioUi.kt:209)"
            )
        }
        sourceInformationMarkerStart(composer, 2023513938, "CC(<get-current>):CompositionLocal.kt#9igjgp")
        val context = composer.consume(LocalContext)
        sourceInformationMarkerEnd(composer)
        // Unlike the station image, the icon URL is not stripped of its query; ?h=120 is appended
        // to the string as given.
        SubcomposeAsyncImage(
            ImageRequest.Builder(context).data("$icon?h=120").crossfade(true).build(),
            null,
            Modifier.size(36.0.dp).padding(5.dp),
            contentScale = ContentScale.Fit
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
