/*
 * Keeps a podcast episode screen in sync with stored playback data and starts episode playback. At
 * construction, three coroutines on the IO dispatcher collect repository flows: the last played
 * item, per-episode progress and completed episodes. Each value is copied into a LiveData or
 * StateFlow for the screen to observe. Playback requests go straight to the music service
 * connection.
 */
package com.veldalio.radio.app.ui.podcast

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.PodcastProgressMetadataRepository
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import com.veldalio.radio.settings.podcast_manager.DownloadPodcastManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EpisodeAboutViewModel(
    application: Application,
    val appRepository: AppRepository,
    val musicServiceConnection: NewMusicServiceConnection,
    storage: PersistentStorageRecent,
    val podcastManager: DownloadPodcastManager,
    val podcastProgressMetadataRepository: PodcastProgressMetadataRepository,
) : AndroidViewModel(application) {

    /**
     * Written only from an IO coroutine, so updates go through postValue rather than setValue.
     */
    private val _lastPlayedElement = MutableLiveData<PlayableMetadata>()
    val lastPlayedElement: LiveData<PlayableMetadata>  = _lastPlayedElement


    /**
     * Starts as an empty map, so observers see no progress until the repository first emits a
     * non-null map.
     */
    private val _episodeProgress = MutableStateFlow<Map<Int, PodcastProgress>>(mapOf())
    val episodeProgress: StateFlow<Map<Int, PodcastProgress>> = _episodeProgress

    private val _episodeCompleted = MutableStateFlow<Map<Int, PodcastProgress>>(mapOf())
    val episodeCompleted: StateFlow<Map<Int, PodcastProgress>> = _episodeCompleted


    init {
        viewModelScope.launch(Dispatchers.IO) {
            storage.latestLastPlayedFlow.collect {
                _lastPlayedElement.postValue(it)
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            podcastProgressMetadataRepository.progressFlow.collect {
                // A null emission is dropped, so the previous progress map stays visible instead
                // of being cleared.
                if(it != null){
                    _episodeProgress.emit(it)
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            podcastProgressMetadataRepository.completedFlow.collect {
                // Unlike progress, every completed map is forwarded without a null check.
                _episodeCompleted.emit(it)
            }
        }
    }


    /**
     * The built item carries only the media id, the caller's extras and the playable flag, with an
     * empty URI.
     */
    fun playFromMediaId(mediaId: String, extras: Bundle?) {
        musicServiceConnection.play(
            MediaItem.Builder()
                .setMediaId(mediaId)
                .setUri("")
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setExtras(extras)
                        .setIsPlayable(true)
                        .build()
                ).build()
        )
    }

    /**
     * The collectors launched in init run in viewModelScope, which is cancelled when the ViewModel
     * is cleared.
     */
    override fun onCleared() {
        super.onCleared()
    }

}
