/*
 * Mirrors repository and music-service flows into its own StateFlows for the player screens, and
 * drives a seek slider. Coroutines started in init collect the last-played item, channels, podcast
 * background, mini-player data, sleep timer and playback state. For non-radio items, playback
 * changes start or stop a TickHandler, and each tick pushes the service's current time into
 * sliderPosition unless the user is dragging or clicking. The UI reports that interaction through
 * setDraggingState and setClickState, and the ticker's scope hangs on serviceJob, which onCleared
 * cancels.
 */
package com.veldalio.radio.app.main.player

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.repositories.DataStreamRepository
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import com.veldalio.radio.settings.ticker.TickHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import timber.log.Timber

class PlayerDataViewModel(
    application: Application,
    val musicServiceConnection: NewMusicServiceConnection,
    appRepository: AppRepository,
    private val storage: PersistentStorageRecent,
    private val dataStreamRepository: DataStreamRepository,
) : AndroidViewModel(application) {

    private var debounceJob: Job? = null

    /**
     * Parent of the ticker's scope and separate from viewModelScope. As a SupervisorJob, one
     * failing child does not cancel the others.
     */
    private val serviceJob = SupervisorJob()

    private val _channels = MutableStateFlow(listOf<RadioChannelItem>())
    val channels: StateFlow<List<RadioChannelItem>>
        get() = _channels

    /**
     * Holds this placeholder until getDataForActiveData emits its first result.
     */
    private val _currentDataMiniPlayer =
        MutableStateFlow(
            DataStreamOutput(
                title = "",
                subtitle = "",
                imageUrl = "",
                type = ""
            )
        )
    val currentDataMiniPlayer: StateFlow<DataStreamOutput>
        get() = _currentDataMiniPlayer

    /**
     * Unfiltered service state that passes every emission, including position-only changes.
     * Compare the throttled playbackState below.
     */
    val currentPlaybackState: StateFlow<PlaybackState> = musicServiceConnection.playbackState

    /** Radio skips to the previous station, anything else seeks back in the item. */
    fun seekPrevious(isRadio: Boolean) =
        if (isRadio) musicServiceConnection.seekToPrevious() else musicServiceConnection.seekBack()

    /** Radio skips to the next station, anything else seeks forward in the item. */
    fun seekNext(isRadio: Boolean) =
        if (isRadio) musicServiceConnection.seekToNext() else musicServiceConnection.seekForward()

    private val _currentPlayer =
        MutableStateFlow(null as PlayableMetadata?)
    val currentPlayer: StateFlow<PlayableMetadata?>
        get() = _currentPlayer

    private val _getPodcastBackground =
        MutableStateFlow(null as String?)
    val getPodcastBackground: StateFlow<String?>
        get() = _getPodcastBackground

    private val _sleepTimer =
        MutableStateFlow(0L)
    val sleepTimer: StateFlow<Long>
        get() = _sleepTimer

    /**
     * Updated only when state or playWhenReady changes, and only after 300 ms with no further
     * change.
     */
    private val _playbackState = MutableStateFlow(PlaybackState())
    val playbackState: StateFlow<PlaybackState>
        get() = _playbackState

    /**
     * Ticks are produced on the IO dispatcher under serviceJob, not viewModelScope.
     */
    val ticker = TickHandler(CoroutineScope(Dispatchers.IO + serviceJob))

    /**
     * Written with postValue from background collectors, so its value can briefly lag behind the
     * latest posted position.
     */
    val sliderPosition = MutableLiveData(0f)

    /**
     * These two flags are read on every tick to keep the slider from jumping under the user's
     * finger.
     */
    private val draggingState = MutableLiveData(false)
    private val clickState = MutableLiveData(false)


    init {
        viewModelScope.launch(Dispatchers.IO) {
            storage.getLatestLastPlayedOrCurrentRadio().collect {
                _currentPlayer.emit(it)
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            currentPlaybackState.collect {
                val mediaId = currentPlayer.value?.mediaId
                // The id is split on "-" and its first part compared. For example, "radio-12"
                // gives "radio" and is skipped, while "podcast-5" gives "podcast" and proceeds. An
                // id without a dash is compared whole.
                if (mediaId != null && mediaId.split("-")[0] != "radio"
                ) {
                    if (it.isPlaying) {
                        startPodcastTimer()
                    } else if (!it.isPlaying) {
                        stopPodcastTimer()
                    }
                    // Skips the post when the slider already shows this position, which avoids
                    // redundant LiveData updates.
                    if (it.currentPosition.toFloat() != sliderPosition.value) {
                        sliderPosition.postValue((it.currentPosition.toFloat()))
                    }
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            // Loading positions overwrite the slider for any media type, with no radio check.
            musicServiceConnection.onLoadingPosition.collect {
                sliderPosition.postValue(it.toFloat())
            }
        }

        // On every tick, move the slider to the current playback time unless a radio
        // channel is playing or the user is interacting with the slider.
        viewModelScope.launch(Dispatchers.Default) {
            ticker.tickFlow.collect {
                if (currentPlaybackState.value.isPlaying) {

                    // Radio is detected here from the stored recent element on each tick, not from
                    // currentPlayer.
                    when (storage.loadRecentPlayedElement()) {
                        is RadioPlayableMetadata -> {}
                        else -> {

                            // A null flag also fails these == false checks. Both flags start as
                            // false.
                            if (draggingState.value == false) {
                                if (clickState.value == false) {
                                    MainScope().launch {
                                        sliderPosition.postValue(musicServiceConnection.currentTime.toFloat())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            appRepository.channelsByFlow.collect {
                _channels.emit(it)
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            appRepository.podcastBackgroundImage.collect {
                _getPodcastBackground.emit(it)
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            dataStreamRepository.getDataForActiveData().collect { result ->
                _currentDataMiniPlayer.emit(result)
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            musicServiceConnection.sleepTimer.collect {
                _sleepTimer.emit(it)
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The comparator treats emissions as equal when state and playWhenReady match, so only
            // those changes reach debounce.
            currentPlaybackState.distinctUntilChanged { old, new ->
                old.state == new.state && old.playWhenReady == new.playWhenReady
            }.debounce(300)
                .collect {
                    Timber.i("PlaybackStateLooking: ${it.playWhenReady}, ${it.state}")
                    _playbackState.emit(it)
                }
        }

    }

    /**
     * Assigning value directly requires the main thread. It is the opposite of setSliderValue,
     * which posts.
     */
    fun setDraggingState(state: Boolean) {
        draggingState.value = state
    }

    fun setClickState(state: Boolean) {
        clickState.value = state
    }


    /**
     * Posts asynchronously, so it may be called from any thread. A later tick can overwrite it
     * unless dragging or click state is set.
     */
    fun setSliderValue(value: Float) {
        sliderPosition.postValue(value)
    }


    private fun startPodcastTimer() {
        ticker.startTimer()
    }


    private fun stopPodcastTimer() {
        ticker.stopTimer()
    }


    override fun onCleared() {
        super.onCleared()
        // Stops the ticker's coroutines. The init collectors end with viewModelScope, which the
        // framework cancels itself.
        serviceJob.cancel()
    }
}
