/*
 * Forwards playback, metadata, login and podcast events from the player to the radio and podcast
 * home-screen widgets, and does nothing when running on Android Automotive. Each method checks the
 * automotive flag first, then calls update functions on RadioGlanceWidget and PodcastGlanceWidget
 * with the shared Context. Only refreshPodcast fetches data. It reads favourite podcasts and
 * episode times from FirebaseRepository, gets their latest episodes from ApiRepository, picks the
 * episodes to show, and pushes them along with the last played media id from storage.
 */
package com.veldalio.radio.player.widgets

import android.content.Context
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.UnstableApi
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.player.source.PersistentStorageRecent
import com.veldalio.radio.player.widgets.podcastwidget.ui.PodcastGlanceWidget
import com.veldalio.radio.player.widgets.radiowidget.ui.RadioGlanceWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class WidgetPlayerHandlerImpl(private val isAutomotive: Boolean, private val context: Context, private val storage: PersistentStorageRecent, private val firebaseRepository: FirebaseRepository, private val apiRepository: ApiRepository) : WidgetPlayerHandler {

    @OptIn(UnstableApi::class)
    override suspend fun updateCurrentPlayingMedia(lastPlayedRadio: Int, lastPlayedMediaId: String?) {
        Timber.i("IdsWeWantToLookAt: $lastPlayedRadio, $lastPlayedMediaId")
        // No widgets in android automotive
        if (isAutomotive) return

        // A value of -1 leaves the radio widget unchanged, while the podcast widget below still
        // receives the media id, which may be null. For a radio id of 5, the widget gets
        // "radio-5".
        if (lastPlayedRadio != -1) {
            RadioGlanceWidget.updateCurrentPlayingMedia(
                context,
                "radio-$lastPlayedRadio",
                lastPlayedMediaId
            )
        }
        PodcastGlanceWidget.updateMediaId(
            context, lastPlayedMediaId
        )
    }

    @OptIn(UnstableApi::class)
    override suspend fun updateActionUpdate(
        playbackState: Int,
        playWhenReady: Boolean
    ) {
        // No widgets in android automotive
        if (isAutomotive) return
        RadioGlanceWidget.updateContent(context, playbackState, playWhenReady)
        PodcastGlanceWidget.updatePlaybackState(context, playbackState, playWhenReady)
    }

    override suspend fun refreshPodcast() {
        // No widgets in android automotive
        if (isAutomotive) return
        // A fresh IO scope is created and not kept, so refreshPodcast returns before any fetch
        // finishes, and callers cannot wait for or cancel the work.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val savedPodcasts = firebaseRepository.getFavoritePodcastOnce()
            val userEpisodes = firebaseRepository.getUserPodcastEpisodesTime()
            // A null favourites result, or a response that is not Success, ends the refresh
            // without touching the widget.
            if (savedPodcasts != null) {
                // Favourite ids are sent as one comma-separated string, so [12, 40] becomes
                // "12,40".
                val response = apiRepository.getLatestEpisodesOfPodcastIds(savedPodcasts.joinToString(","))
                if (response is ResultWrapper.Success) {
                    val list = response.value.toMutableList()
                    val completedEpisodes = firebaseRepository.getUserCompletedPodcastEpisodesTime()
                    val podcastToShow = list.findGlanceEpisodes(userEpisodes, completedEpisodes, apiRepository)
                    // This is null when storage has no recent element, and the widget is then
                    // updated without a current media id.
                    val mediaId = storage.loadRecentPlayedElement()?.mediaId

                    PodcastGlanceWidget.updateGuiEpisode(context, podcastToShow, mediaId)
                }
            }
        }
    }

    override suspend fun metadataUpdate(metadata: MediaMetadata) {
        // No widgets in android automotive
        if (isAutomotive) return
        RadioGlanceWidget.updatePlayableMetadata(context, metadata)
    }

    override suspend fun newLoginStatus(status: Boolean) {
        // No widgets in android automotive
        if (isAutomotive) return
        RadioGlanceWidget.loginStatusChanged(context, status)
        PodcastGlanceWidget.updateLoginStatus(context, status)
    }

    override suspend fun updatePodcastPlayed(lastPlayed: EpisodePlayableMetadata?) {
        // No widgets in android automotive
        if (isAutomotive) return
        PodcastGlanceWidget.updateLatestEpisodeHeard(context, lastPlayed)
    }

}
