/*
 * Queued request carrying fresh stream metadata; handling it may log the previously heard element.
 */
package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.logging.aws.StreamMetadata

data class MetadataUpdate(
    val metadata: StreamMetadata
) : PlaybackLogging()
