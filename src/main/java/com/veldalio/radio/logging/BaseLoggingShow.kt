package com.veldalio.radio.logging

/**
 * The show (schedule entry) that was on a channel when an event was logged; carried by
 * [BaseLoggingChannel.show].
 *
 * @param id Id of the show.
 * @param title Title of the show.
 */
data class BaseLoggingShow(
    val id: Int,
    val title: String,
)
