/*
 * Non-radio stream output that adds a `Long` maximum duration and an `Int` episode id to the base
 * fields.
 */
package com.veldalio.radio.core.sealed.data_stream_type

class DataStreamOutputUnWired(
    title: String,
    subtitle: String,
    imageUrl: String,
    type: String,
    val maxDuration : Long,
    val episodeId: Int

): DataStreamOutput(
    title = title,
    subtitle = subtitle,
    imageUrl = imageUrl,
    type = type
)
