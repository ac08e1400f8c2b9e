/*
 * Maps a sound clip onto PlayEvent with an empty action, progen "unknown", station type "4" and
 * the in-house flag set to true.
 */
package com.veldalio.radio.logging.play

/**
 * name fills both program and name, so toJSON's program key carries the clip name.
 */
class SoundClipPlayEvent (
    id: String,
    title: String,
    programStartDate: String,
    programEndDate: String,
    stationId: String,
    nielsenChannelId: String,
    duration: String,
    name: String,
    inHouseId: String
): PlayEvent(
    id = id,
    action = "",
    title = title,
    programStartDate = programStartDate,
    programEndDate = programEndDate,
    program = name,
    stationId = stationId,
    stationType = "4",
    nielsenChannelId = nielsenChannelId,
    progen = "unknown",
    name = name,
    duration = duration,
    inHouseId = inHouseId,
    inHouse = true,
    adLoadType = "2"
)
