/*
 * Detailed radio output that passes the ten radio fields up by name. It adds a program subtitle,
 * two logos, two stream URLs, JSON text, a duration and start and end dates. The stream, JSON and
 * program fields are `var`, so holders can change them after creation.
 */
package com.veldalio.radio.core.sealed.data_stream_type

class DataStreamOutputRadioDetailed(
    title: String,
    subtitle: String,
    imageUrl: String,
    type: String,
    metaContentId: Long,
    channelId: Int,
    name: String,
    icon: String,
    programTitle: String,
    musicId: String,
    val programSubtitle : String,
    val primaryLogo : String,
    val secondaryLogo: String,
    var normalStream : String,
    var highStream : String,
    var jsonString : String,
    var programDuration : Int,
    var programStartDate : String,
    var programEndDate : String

): DataStreamOutputRadio(
    title = title,
    subtitle = subtitle,
    imageUrl = imageUrl,
    type = type,
    metaContentId = metaContentId,
    channelId = channelId,
    name = name,
    icon = icon,
    programTitle = programTitle,
    musicId = musicId
)
