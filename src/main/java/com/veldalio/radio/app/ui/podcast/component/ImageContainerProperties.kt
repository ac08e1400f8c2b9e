/*
 * Shared padding constants for image tags: 8 dp outer and 4 dp inner.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.ui.unit.dp

internal class ImageContainerProperties {
    companion object {
        val OUTER_IMAGE_TAG_PADDING = 8.dp
        val INNER_IMAGE_TAG_PADDING = 4.dp
    }
}
