/*
 * Open holder of stream details; elapsed, imageUrl and id can change after construction, while
 * title, type and metaContentId cannot.
 */
package com.veldalio.radio.logging.aws

open class StreamMetadata(
    val title: String?,
    val type: String?,
    var elapsed: Long?,
    var imageUrl: String?,
    val metaContentId: Long?,
    var id: Long?
)
