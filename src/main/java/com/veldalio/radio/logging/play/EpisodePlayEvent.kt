/*
 * Maps a podcast episode onto PlayEvent with action "play_podcast", progen "podcast", station type
 * "4" and ad load type "2".
 */
package com.veldalio.radio.logging.play

/**
 * podcastId exists only on this subclass, so PlayEvent.toJSON never writes it; inHouseId may be
 * null here.
 */
class EpisodePlayEvent(
    id: String,
    title: String,
    program: String,
    programStartDate: String,
    programEndDate: String,
    stationId: String,
    nielsenChannelId: String,
    inHouse: Boolean,
    name: String,
    duration: String,
    inHouseId: String?,
    val podcastId: String
): PlayEvent(
    id = id,
    action = "play_podcast",
    title = title,
    programStartDate = programStartDate,
    programEndDate = programEndDate,
    program = program,
    stationId = stationId,
    stationType = "4",
    nielsenChannelId = nielsenChannelId,
    progen = "podcast",
    name = name,
    duration = duration,
    inHouseId = inHouseId,
    inHouse = inHouse,
    adLoadType = "2"
)
