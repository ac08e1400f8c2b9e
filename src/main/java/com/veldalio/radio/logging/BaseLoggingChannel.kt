/*
 * Pairs a channel's id, name and show with replaceable stream metadata, initially null.
 */
package com.veldalio.radio.logging

import com.veldalio.radio.logging.aws.StreamMetadata

data class BaseLoggingChannel(
    val id: Int,
    val name: String,
    val show: BaseLoggingShow,
    var metadataElement: StreamMetadata? = null,
)
