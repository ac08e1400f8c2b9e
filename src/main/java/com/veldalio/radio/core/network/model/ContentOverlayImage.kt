/*
 * Wraps a single nullable URL for an overlay image.
 */
package com.veldalio.radio.core.network.model

data class ContentOverlayImage(
    val url: String?,
)
