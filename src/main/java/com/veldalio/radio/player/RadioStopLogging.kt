/*
 * Builds one radio stop event from a stop reason, the last played item and its schedule entry, and
 * passes it to the service logger. The single channel entry takes its id and name from the item
 * and nests the show's id and title from the schedule.
 */
package com.veldalio.radio.player

import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.logging.BaseLoggingChannel
import com.veldalio.radio.logging.BaseLoggingShow
import com.veldalio.radio.logging.stop.RadioStopEvent

/**
 *
 * Logs when radio has stopped
 *
 * @property service
 * @property reason
 * @property lastPlayedElement
 * @property schedule
 */
class RadioStopLogging(
    private val service: NewPlayerService,
    private val reason: String,
    private val lastPlayedElement: PlayableMetadata,
    private val schedule: FirebaseScheduleData
) {

    fun run(){
        // The item is cast to RadioPlayableMetadata, so any other metadata type throws
        // ClassCastException before anything is logged.
        service.iLogger.event(
            RadioStopEvent(
                reason = reason,
                channels = listOf(
                    BaseLoggingChannel(
                        id = (lastPlayedElement as RadioPlayableMetadata).channelId,
                        name = lastPlayedElement.name,
                        show = BaseLoggingShow(
                            id = schedule.id,
                            title = schedule.title
                        )
                    )
                )
            )
        )
    }
}
