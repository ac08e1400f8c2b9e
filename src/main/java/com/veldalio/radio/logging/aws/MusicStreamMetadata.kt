/*
 * Music playback metadata that tags StreamMetadata with type "music" and adds artist, duration,
 * URL and music id.
 */
package com.veldalio.radio.logging.aws

class MusicStreamMetadata(
    title: String,
    elapsed: Long?,
    imageUrl: String?,
    metaContentId: Long?, id: Long?,
    val artist: String,
    var subtitle: String?,
    val duration: Long?,
    val url: String?,
    val musicId: String,
) : StreamMetadata(
    title, "music",
    elapsed, imageUrl, metaContentId, id
)
