package com.veldalio.radio.logging.aws

/**
 * This class represents commercial stream metadata.
 */
class CommercialStreamMetadata(
    title: String?,
    metatime: String?,
    elapsed: Long?,
    imageUrl: String?,
    metaContentId: Long?,
    id: Long?,
    val copyCode: String?,
    val duration: Long?,
) : StreamMetadata(
    title = title,
    metatimems = "commercial",
    elapsedms = elapsed,
    imageurl = imageUrl,
    metacontentid = metaContentId,
    id = id,
)
