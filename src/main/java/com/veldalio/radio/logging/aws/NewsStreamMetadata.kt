/*
 * News item metadata that tags StreamMetadata with type "news" and adds two subtitle fields.
 */
package com.veldalio.radio.logging.aws

class NewsStreamMetadata(
    title: String,
    metatime: String?,
    elapsed: Long?, imageUrl: String?,
    metaContentId: Long?, id: Long?,
    val subTitle: String?,
    val subtitle: String?
) : StreamMetadata(title, "news", elapsed, imageUrl, metaContentId, id)
