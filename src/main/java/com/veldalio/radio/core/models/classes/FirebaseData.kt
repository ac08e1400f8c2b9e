package com.veldalio.radio.core.models.classes

/**
 * What a channel is playing now, read from `metadata/channel_<id>/current` of the Realtime
 * Database. The no-argument constructor and the var properties let the database map a node onto
 * it. channelId is not stored in the node: the readers set it from the node's key.
 */
data class FirebaseData(
    var title: String = "",
    var subtitle: String = "",
    var artist: String = "",
    var type: String = "",
    var imageUrl: String = "",
    var metaContentId: Int = 0,
    var musicId: String = "",
    var copyCode: String = "",
    var duration: Int = 0,
    var url: String = "",
    var channelId: Int = 0
) {
    /**
     * The image URL with the given query appended, e.g. "?h=400".
     */
    fun getImageUrl(parameters: String): String = imageUrl + parameters
}
