/*
 * Maps a live radio play onto PlayEvent with action "play_radio", progen "unknown" and the
 * in-house flag set to true.
 */
package com.veldalio.radio.logging.play

import com.veldalio.radio.logging.BaseLoggingChannel

/**
 * Unlike the other subclasses, stationType comes from the caller, and inHouseId reuses id.
 * channels is held only here and toJSON never writes it.
 */
class RadioPlayEvent (
    id: String,
    title: String,
    programStartDate: String,
    programEndDate: String,
    program: String,
    stationId: String,
    stationType: String,
    nielsenChannelId: String,
    val channels: List<BaseLoggingChannel>,
    name: String,
    duration: String
): PlayEvent(
    id = id,
    action = "play_radio",
    title = title,
    programStartDate = programStartDate,
    programEndDate = programEndDate,
    program = program,
    stationId = stationId,
    stationType = stationType,
    nielsenChannelId = nielsenChannelId,
    progen = "unknown",
    name = name,
    duration = duration,
    inHouseId = id,
    inHouse = true,
    adLoadType = "2"
)
