/*
 * Maps a news bulletin onto PlayEvent with station type "4", progen "news-bulletin", an empty
 * action and the in-house flag set to true.
 */
package com.veldalio.radio.logging.play

/**
 * The fields swap here: subtitle becomes PlayEvent.title and title becomes program, so toJSON
 * writes title=subtitle and program=title.
 */
class BulletinNewsPlayEvent (
    id: String,
    title: String,
    programStartDate: String,
    programEndDate: String,
    subtitle: String,
    stationId: String,
    nielsenChannelId: String,
    duration: String,
    inHouseId: String,
    name: String
): PlayEvent(
    id = id,
    action = "",
    title = subtitle,
    programStartDate = programStartDate,
    programEndDate = programEndDate,
    program = title,
    stationId = stationId,
    stationType = "4",
    nielsenChannelId = nielsenChannelId,
    progen = "news-bulletin",
    name = name,
    duration = duration,
    inHouseId = inHouseId,
    inHouse = true,
    adLoadType = "2"
)
