/*
 * Open base for clips and episodes that adds duration, title, subtitle and image; the given id is
 * forwarded as mediaId.
 */
package com.veldalio.radio.core.models.classes.playable_metadata

open class UnWiredPlayableMetadata(
    id: String,
    stream: String,
    val duration: Int,
    val title: String,
    val subtitle: String,
    val image: String
) : PlayableMetadata(
    id,
    stream
)
