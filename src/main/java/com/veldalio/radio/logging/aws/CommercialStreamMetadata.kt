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
    type = "commercial",
    elapsed = elapsed,
    imageUrl = imageUrl,
    metaContentId = metaContentId,
    id = id,
)
