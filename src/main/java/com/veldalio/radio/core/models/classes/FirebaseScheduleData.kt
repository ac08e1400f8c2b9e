package com.veldalio.radio.core.models.classes

import com.veldalio.radio.settings.utils.transformDateToHoursMinutes

/**
 * One programme of a channel's schedule, read from `schedule/channel_<id>/current/<n>` of the
 * Realtime Database. Dates are ISO strings such as "2021-10-11T06:00:00+02:00", duration is in
 * milliseconds, and current is set (true) only on the programme on air now. channelId is not
 * stored in the node: the readers set it from the node's key.
 */
data class FirebaseScheduleData(
    var id: Int = 0,
    var title: String = "",
    var subtitle: String = "",
    var imageUrl: String = "",
    var startDate: String = "",
    var endDate: String = "",
    var duration: Int = 0,
    var current: Boolean? = null,
    var channelId: Int = 0
) {
    /**
     * "06:00 - 10:00" from the start and end dates, or null when either date lacks a time.
     */
    fun getHumanStartAndEndTime(): String? = try {
        "${transformDateToHoursMinutes(startDate)} - ${transformDateToHoursMinutes(endDate)}"
    } catch (e: Exception) {
        null
    }
}
