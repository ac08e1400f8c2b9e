/*
 * Radio channel metadata that extends PlayableMetadata directly, so it has none of the unwired
 * duration, title or image fields, and carries station identifiers and icons instead.
 */
package com.veldalio.radio.core.models.classes.playable_metadata

class RadioPlayableMetadata(
    id: String,
    stream: String,
    val channelId: Int,
    val name: String,
    val nielsenChannelId: String,
    val stationId: String,
    val stationType: String,
    val icon: String,
    val iconSquare: String,
    val jsonString: String
) : PlayableMetadata(id, stream)
