/*
 * Open root of the playable metadata types: a media id and a stream string.
 */
package com.veldalio.radio.core.models.classes.playable_metadata

open class PlayableMetadata(
    val mediaId: String,
    val stream: String
)
