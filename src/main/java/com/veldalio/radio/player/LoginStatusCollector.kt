/*
 * Reacts to each sign-in state change by updating the widget, setting the player's available
 * commands from the recently played item's kind, and, for signed-in users, loading that item into
 * the player. Without a recent item it falls back to the last played radio channel. Episodes
 * resume from the progress stored in the Firebase repository. Player changes are launched on the
 * main thread through MainScope.
 */
package com.veldalio.radio.player

import androidx.media3.common.C
import com.veldalio.radio.core.models.classes.playable_metadata.ClipPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.sealed.UserSignedOut
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import timber.log.Timber

internal class LoginStatusCollector(val service: NewPlayerService) : FlowCollector<FirebaseAuthUserState> {
    override suspend fun emit(value: FirebaseAuthUserState) {
        // Only UserSignedIn counts as signed in, so every other state is handled as signed out.
        val isSignedIn = value is UserSignedIn
        service.widgetPlayerHandler.newLoginStatus(isSignedIn)
        val recentPlayedElement = service.storage.loadRecentPlayedElement()
        // States that are neither signed in nor signed out leave the available commands unchanged.
        if (isSignedIn || value is UserSignedOut) {
            // Media type codes matching the kind of the recently played element
            when (recentPlayedElement) {
                is RadioPlayableMetadata -> {
                    service.setAvailableCommands(4)
                }
                is EpisodePlayableMetadata -> {
                    service.setAvailableCommands(3)
                }
                is ClipPlayableMetadata -> {
                    service.setAvailableCommands(5)
                }
                else -> {
                    // A null or unrecognised recent item falls back to the radio code.
                    service.setAvailableCommands(4)
                }
            }
        }
        // The restore below only runs for signed-in users.
        if (!isSignedIn) return
        if (recentPlayedElement == null) {
            val channelId = service.storage.loadLastPlayedRadioChannel()
            // With a stored channel id of 7 the media id becomes "radio-7". If the builder returns
            // null, no item is set.
            service.mediaItemBuilder.buildFromMediaId(
                "radio-$channelId",
                null
            )?.let { mediaItem ->
                MainScope().launch {
                    MediaItemSetter(
                        service = service,
                        mediaItem = mediaItem
                    )()
                }
            }

            Timber.i("RadioWidgetLetSee Does come around")
            return
        }
        // Only episodes resume from saved progress. If there is no saved entry, or the item is of
        // another kind, C.TIME_UNSET is used.
        val position = when (recentPlayedElement) {
            is EpisodePlayableMetadata -> {
                service.firebaseRepository.getUserPodcastEpisodeTime(recentPlayedElement.episodeId)?.progress
                    ?: C.TIME_UNSET
            }
            else -> {
                C.TIME_UNSET
            }
        }
        service.mediaItemBuilder.buildFromMediaId(
            recentPlayedElement.mediaId,
            null
        )?.let { mediaItem ->
            MainScope().launch(block = OnCreateMediaItemBlock(
                _mediaItem = mediaItem,
                position = position,
                service = service
            ))
        }
        Timber.i("RadioWidgetLetSee Does come around")
    }
}
