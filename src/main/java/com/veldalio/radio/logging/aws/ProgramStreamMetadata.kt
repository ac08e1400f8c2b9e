/*
 * Program metadata that tags StreamMetadata with type "program" and adds a copy code and two
 * subtitle fields.
 */
package com.veldalio.radio.logging.aws

class ProgramStreamMetadata(
    title: String,
    metatime: String?,
    elapsed: Long?,
    imageUrl: String?,
    metaContentId: Long?,
    id: Long?,
    val copyCode: String?,
    val subTitle: String?,
    val subtitle: String?
) : StreamMetadata(title, "program", elapsed, imageUrl, metaContentId, id)
