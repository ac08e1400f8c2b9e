/*
 * Mutable holder pairing an optional progress number with a timestamp string.
 */
package com.veldalio.radio.core.models.classes

data class PodcastProgress (

    var progress: Int? = null,

    var timestamp: String = ""
)
