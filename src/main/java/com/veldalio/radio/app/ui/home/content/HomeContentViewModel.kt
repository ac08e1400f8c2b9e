/*
 * Home screen state holder: the init block launches collectors that copy podcast progress,
 * completed episodes, the last played item and the latest radio channel id into observable
 * LiveData and StateFlow fields. It also watches the channel list and, for each list, builds one
 * live data stream and one background image URL per channel id. Each new list gets its own child
 * job, and that job is cancelled once the next list's maps are published. UI code reads the public
 * fields, and playFromMediaId hands playback to the service connection.
 */
package com.veldalio.radio.app.ui.home.content

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.repositories.DataStreamRepository
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.PodcastProgressMetadataRepository
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio
import com.veldalio.radio.player.source.PersistentStorageRecent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.stateIn

class HomeContentViewModel(
    application: Application,
    val storage: PersistentStorageRecent,
    val musicServiceConnection: NewMusicServiceConnection,
    private val podcastProgressMetadataRepository: PodcastProgressMetadataRepository,
    internal val dataStreamRepository: DataStreamRepository
): AndroidViewModel(application) {

    var firstTimeScrollToRightPosition: Boolean = false

    internal val _lastPlayedElement = MutableLiveData<PlayableMetadata?>()
    val lastPlayedElement: LiveData<PlayableMetadata?> = _lastPlayedElement

    internal val _latestRadioChannelId = MutableLiveData<Int?>()
    val latestRadioChannelId: LiveData<Int?> = _latestRadioChannelId

    //Data
    internal val _channelDataFlow: MutableStateFlow<Map<Int, StateFlow<DataStreamOutputRadio?>>> = MutableStateFlow(emptyMap())
    val channelDataFlow: StateFlow<Map<Int, StateFlow<DataStreamOutputRadio?>>> = _channelDataFlow

    internal val _channelBackground: MutableStateFlow<Map<Int, String?>> = MutableStateFlow(emptyMap())
    val channelBackground: StateFlow<Map<Int, String?>> = _channelBackground

    internal val _episodeProgress: MutableStateFlow<Map<Int,PodcastProgress>?> = MutableStateFlow(emptyMap())
    val episodeProgress: StateFlow<Map<Int,PodcastProgress>?> = _episodeProgress

    internal val _episodeCompleted: MutableStateFlow<Map<Int, PodcastProgress>> = MutableStateFlow(emptyMap())
    val episodeCompleted: StateFlow<Map<Int, PodcastProgress>> = _episodeCompleted

    private var userJob : Job? = null

    init {
        // The handle is kept so onCleared can cancel this collector explicitly.
        userJob = viewModelScope.launch(Dispatchers.IO) {
             podcastProgressMetadataRepository.progressFlow.collect {map ->
                //Process Map
                if (map != null) {
                    // Null maps are skipped, so the field keeps its last non-null map, starting
                    // from an empty map.
                    _episodeProgress.emit(map)
                }
            }

        }

        viewModelScope.launch(Dispatchers.IO) {
            podcastProgressMetadataRepository.completedFlow.collect {
                _episodeCompleted.emit(it)
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            storage.latestLastPlayedFlow.collect {

                // postValue is used because this collects on an IO thread, where LiveData's
                // setValue is not allowed.
                _lastPlayedElement.postValue(it)
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            storage.getLatestRadioChannelPlayedFlow().collect {
                _latestRadioChannelId.postValue(it)
            }
        }


        //Load data flows and background images for each channel
        viewModelScope.launch(Dispatchers.IO) {
            // Holds the job that owns the stream coroutines of the list currently published, so
            // the next list can stop them.
            var previousChannelJob: Job? = null
            musicServiceConnection.channels.collect {
                // Its parent is the ViewModel's job, so clearing the ViewModel also stops these
                // streams, yet it can be cancelled alone.
                val channelJob = Job(viewModelScope.coroutineContext[Job])
                // Coroutines started by stateIn below run as children of channelJob, so cancelling
                // that job stops only this list's streams.
                val channelScope = CoroutineScope(viewModelScope.coroutineContext + channelJob)
                val newMap = mutableMapOf<Int, StateFlow<DataStreamOutputRadio?>>()
                val newMap2 = mutableMapOf<Int, String?>()

                for (channel in it) {
                    // Channels without an id are left out of both maps. For example, a list with
                    // ids 3, null and 7 gives the keys 3 and 7.
                    val id = channel.id ?: continue
                    // The suspending stateIn waits for the first value, so this loop and the later
                    // emits wait until each stream has produced one value.
                    newMap[id] = dataStreamRepository.getDataForId(id).filterIsInstance<DataStreamOutputRadio>().stateIn(channelScope)
                    newMap2[id] = channel.getImageUrl(RadioChannelImageType.APP_CAROUSEL_BACKGROUND, "?h=400")
                }
                _channelDataFlow.emit(newMap)
                _channelBackground.emit(newMap2)
                // The flows of the previous channel list are no longer published, so stop them.
                previousChannelJob?.cancel()
                // The old job is cancelled only after the new maps are emitted, so readers never
                // see a map whose flows have already stopped.
                previousChannelJob = channelJob
            }
        }
    }


    override fun onCleared() {
        super.onCleared()
        userJob?.cancel()
    }

    /**
     * Playback is requested with a MediaItem built from the given media id.
     */
    fun playFromMediaId(mediaId: String) = musicServiceConnection.play(MediaItem.Builder().setMediaId(mediaId).setUri("").build())
}
