/*
 * Turns the last played item into a play-logging event for radio channels or podcast episodes.
 * Radio events combine the channel's metadata with the currently scheduled program from the
 * Firebase repository and the stream title. Episode events look up the owning channel through
 * PlayableSource to fill in the station fields. Clips, unknown or null items, and missing lookups
 * all produce null, so the caller gets no event.
 */
package com.veldalio.radio.player.utils

import com.veldalio.radio.core.models.classes.playable_metadata.ClipPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.logging.BaseLoggingChannel
import com.veldalio.radio.logging.BaseLoggingShow
import com.veldalio.radio.logging.aws.StreamMetadata
import com.veldalio.radio.logging.play.EpisodePlayEvent
import com.veldalio.radio.logging.play.PlayEvent
import com.veldalio.radio.logging.play.RadioPlayEvent
import com.veldalio.radio.player.source.PlayableSource

/**
 * Suspends for the repository or source lookups; currentMetadata feeds only the radio event's
 * title.
 */
internal suspend fun getPlayLoggingEvent(
    currentMetadata: StreamMetadata?,
    lastPlayedElement: PlayableMetadata?,
    firebaseRepository: FirebaseRepository,
    playableSourceLoader: PlayableSource
): PlayEvent? {
    return when (lastPlayedElement) {
        is RadioPlayableMetadata -> {
            // No active scheduled program for the channel means no radio event at all.
            val currentProgram =
                firebaseRepository.getScheduledActiveProgramFromChannelId(
                    lastPlayedElement.channelId
                ) ?: return null
            // A missing stream title becomes an empty title. The single channel entry links the
            // channel to the current program's id and title.
            RadioPlayEvent(
                id = lastPlayedElement.channelId.toString(),
                title = currentMetadata?.title ?: "",
                programStartDate = currentProgram.startDate,
                programEndDate = currentProgram.endDate,
                stationId = lastPlayedElement.stationId,
                stationType = lastPlayedElement.stationType,
                nielsenChannelId = lastPlayedElement.nielsenChannelId,
                name = lastPlayedElement.name,
                duration = currentProgram.duration.toString(),
                channels = listOf(
                    BaseLoggingChannel(
                        id = lastPlayedElement.channelId,
                        name = lastPlayedElement.name,
                        show = BaseLoggingShow(currentProgram.id, currentProgram.title)
                    )
                ),
                program = currentProgram.title,
            )
        }

        is EpisodePlayableMetadata -> {
            // An episode without an in-house ID can't be tied to a channel, so no event is made.
            val inHouseId = lastPlayedElement.inHouseId ?: return null
            // The channel is loaded with the same radio- ID scheme the browse tree uses, e.g.
            // in-house ID 4 loads radio-4. A result that isn't radio metadata leaves this null.
            val channelPlayableMetadata =
                playableSourceLoader.load("radio-$inHouseId") as? RadioPlayableMetadata
            // Station ID, Nielsen channel ID and channel name fall back to empty strings when the
            // channel lookup gave nothing.
            EpisodePlayEvent(
                lastPlayedElement.episodeId.toString(),
                lastPlayedElement.title,
                lastPlayedElement.podcastTitle,
                lastPlayedElement.publishedDate,
                lastPlayedElement.publishedDate,
                channelPlayableMetadata?.stationId ?: "",
                channelPlayableMetadata?.nielsenChannelId ?: "",
                true,
                channelPlayableMetadata?.name ?: "",
                lastPlayedElement.duration.toString(),
                inHouseId.toString(),
                lastPlayedElement.podcastId.toString(),
            )
        }

        is ClipPlayableMetadata -> null

        else -> null
    }
}
