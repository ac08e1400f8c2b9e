/*
 * Clip playback metadata that adds a date and passes its arguments, reordered, to the
 * UnWiredPlayableMetadata constructor.
 */
package com.veldalio.radio.core.models.classes.playable_metadata

class ClipPlayableMetadata(
    id: String,
    stream: String,
    title: String,
    subtitle: String,
    val date: String,
    duration: Int,
    imageUrl: String
) : UnWiredPlayableMetadata(id, stream, duration, title, subtitle, imageUrl)
