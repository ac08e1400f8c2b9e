/*
 * Radio stream output that adds channel, program and music fields to the base four strings. It is
 * open so that a detailed variant can extend it.
 */
package com.veldalio.radio.core.sealed.data_stream_type

open class DataStreamOutputRadio(
    title: String,
    subtitle: String,
    imageUrl: String,
    type: String,
    val metaContentId: Long,
    val channelId: Int,
    val name: String,
    val icon: String,
    val programTitle: String,
    val musicId : String
) : DataStreamOutput(title, subtitle, imageUrl, type) {
    /**
     * Lists the base and radio fields for logging; subclasses inherit it unchanged.
     */
    override fun toString(): String {
        return "DataStreamOutputRadio(title='$title', subtitle='$subtitle', imageUrl='$imageUrl', type='$type', metaContentId=$metaContentId, channelId=$channelId, name='$name', icon='$icon', programTitle='$programTitle')"
    }
}
