/*
 * A heard metadata element; startTime is kept while the same element continues across updates.
 */
package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.logging.aws.StreamMetadata

class StreamPlaybackElement(startTime: Long, val streamMetadata: StreamMetadata) : PlaybackElement(
    startTime = startTime
)
