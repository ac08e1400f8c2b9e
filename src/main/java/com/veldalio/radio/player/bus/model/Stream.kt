/*
 * Bus event wrapping a single stream metadata value.
 */
package com.veldalio.radio.player.bus.model

import com.veldalio.radio.logging.aws.StreamMetadata

data class Stream(val data: StreamMetadata): EventBusMetadataEvent()
