/*
 * Holds a MediaBrowser connected to the playback session and publishes its state to the rest of
 * the app as StateFlows. The constructor starts the asynchronous connection on the main
 * dispatcher. It also starts coroutines that pass ticks, channel lists and recently played records
 * to collector objects. Once connected, PlayerListener turns player events into playback state,
 * the now-playing item, loading and seek positions and a network-failure flag. BrowserListener
 * receives sleep timer updates and calls release when the session disconnects. Every playback
 * command reaches the browser through the nullable player property, so player calls made before
 * the connection completes have no effect.
 */
package com.veldalio.radio.core.common

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Item
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

/**
 * Names of the custom session commands; BrowserListener, seekToNext and seekToPrevious use the
 * same strings written as literals.
 */
const val COMMAND_SLEEP_TIMER_UPDATE = "sleep_timer_update"
const val CUSTOM_COMMAND_FORWARD_ACTION_ID = "FAST_FWD_15"
const val CUSTOM_COMMAND_REWIND_ACTION_ID = "REWIND_15"
const val CUSTOM_COMMAND_SKIP_TO_NEXT = "SKIP_TO_NEXT"
const val CUSTOM_COMMAND_SKIP_TO_PREVIOUS = "SKIP_TO_PREVIOUS"

/**
 * The media id is the item id with a clip- prefix, so id 42 becomes clip-42. The URI is the url of
 * the first audio entry, or null when the audio list is null or empty.
 */
internal fun Item.newsBreakToMediaItem(): MediaItem {
    return MediaItem.Builder()
        .setMediaId("clip-$id")
        .setUri(audio?.firstOrNull()?.url)
        .addFromItemToBundle(this, "clip")
        .build()
}

/**
 * Connects a MediaBrowser to the media session token, and stores and transfers data flow.
 */
class NewMusicServiceConnectionImpl(
    private val context: Context,
    serviceComponent: ComponentName,
    internal val prefs: DataStore<Preferences>,
    private val appRepository: AppRepository,
    private val storage: PersistentStorageRecent
) : NewMusicServiceConnection {

    /**
     * Stays null until the connection coroutine in init finishes, and release does not clear it.
     */
    private var browser: MediaBrowser? = null
    private val _rootMediaItem = MutableStateFlow(MediaItem.EMPTY)
    override val rootMediaItem: StateFlow<MediaItem> get() = _rootMediaItem

    private val _playbackState = MutableStateFlow(PlaybackState())
    override val playbackState: StateFlow<PlaybackState> get() = _playbackState
    /**
     * Written by updateNowPlaying whenever the player reports a non-empty item, and reset to
     * MediaItem.EMPTY by release.
     */
    internal val _nowPlaying = MutableStateFlow<MediaItem>(MediaItem.EMPTY)
    override val nowPlaying: StateFlow<MediaItem> get() = _nowPlaying
    private val _isConnected = MutableStateFlow(false)
    override fun isConnected(): StateFlow<Boolean> = _isConnected

    private val _onLoadingPosition = MutableStateFlow(0L)
    override val onLoadingPosition get() = _onLoadingPosition

    internal val _currentPosition = MutableStateFlow(PlaybackState())
    override val currentPosition: StateFlow<PlaybackState> get() = _currentPosition

    internal val _channels = MutableStateFlow<List<RadioChannelItem>>(listOf())
    override val channels: StateFlow<List<RadioChannelItem>> get() = _channels
    internal val _lastMediaId = MutableStateFlow("")
    override val lastMediaId: StateFlow<String> get() = _lastMediaId

    internal val _radioMediaId = MutableStateFlow("")
    override val radioMediaId: StateFlow<String> get() = _radioMediaId

    /**
     * Fed from storage.getLatestLastPlayedOrCurrentRadio through CurrentMediaCollector; play()
     * with no arguments reads it to decide which item to load.
     */
    internal val _currentMedia = MutableStateFlow<PlayableMetadata?>(null)

    private val _sleepTimer = MutableStateFlow<Long>(0L)
    override val sleepTimer get() = _sleepTimer

    /**
     * Set to false at construction and cleared again whenever a matching player event leaves the
     * player outside STATE_IDLE; onPlayerErrorChanged sets it to true for network errors.
     */
    val networkFailure = MutableLiveData<Boolean>()

    private val playerListener = PlayerListener()

    /**
     * The main dispatcher keeps browser building and every player call on one thread.
     * SupervisorJob stops one failing child coroutine from cancelling the connection or the other
     * collectors.
     */
    private val coroutineContext: CoroutineContext = Dispatchers.Main
    private val scope = CoroutineScope(coroutineContext + SupervisorJob())
    /**
     * The ticker uses its own IO scope; its tickFlow is collected in init, and the timer is
     * started and stopped by onIsPlayingChanged and release.
     */
    internal val ticker = TickHandler(CoroutineScope(Dispatchers.IO))


    /**
     * Exposes the browser only as a Player, which is why callers use safe calls throughout.
     */
    val player: Player?
        get() = browser

    init {
        networkFailure.postValue(false)
        // await suspends until the session accepts or rejects the connection. If it throws, only
        // this coroutine ends, and isConnected stays false.
        scope.launch {
            val browser = MediaBrowser.Builder(context, SessionToken(context, serviceComponent))
                .setListener(BrowserListener())
                .buildAsync()
                .await()
            // The listener and the field are set only after the connection succeeds, so no events
            // or commands reach a browser that is not yet ready.
            _isConnected.value = true
            browser.addListener(playerListener)
            this@NewMusicServiceConnectionImpl.browser = browser
            // A null root value leaves rootMediaItem at EMPTY. The current item is read once here
            // because the listener only reports later changes.
            browser.getLibraryRoot(null).await().value?.let { it1 -> _rootMediaItem.emit(it1) }
            browser.currentMediaItem?.let { _nowPlaying.emit(it) }
        }

        // Each collect runs in its own coroutine, so a flow that never completes does not block
        // the collectors launched after it.
        scope.launch {
            ticker.tickFlow.collect(PlaybackStateCollector(this@NewMusicServiceConnectionImpl))
        }

        scope.launch {
            appRepository.channelsByFlow.collect(ChannelsCollector(this@NewMusicServiceConnectionImpl))
        }

        scope.launch {
            storage.latestLastPlayedFlow.collect(LastMediaIdCollector(this@NewMusicServiceConnectionImpl))
        }

        scope.launch {
            storage.getLatestRadioChannelPlayedFlow().collect(RadioMediaIdCollector(this@NewMusicServiceConnectionImpl))
        }

        scope.launch {
            storage.getLatestLastPlayedOrCurrentRadio().collect(CurrentMediaCollector(this@NewMusicServiceConnectionImpl))
        }
    }

    inner class PlayerListener : Player.Listener {
        /**
         * Passed along with this listener to updateTempStation on each metadata change.
         */
        var tempStation:String? = null
        override fun onEvents(player: Player, events: Player.Events) {
            // onEvents delivers a batch of events, so when several matching events arrive together
            // the playback state is rebuilt once.
            if (events.contains(Player.EVENT_PLAY_WHEN_READY_CHANGED) || events.contains(
                    Player.EVENT_PLAYBACK_STATE_CHANGED
                ) || events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION)
            ) {
                updatePlaybackState(player)
                // Any state other than idle means the player is loading or playing again, so an
                // earlier network failure is cleared.
                if (player.playbackState != Player.STATE_IDLE) networkFailure.postValue(false)
            }
            if (events.contains(Player.EVENT_MEDIA_METADATA_CHANGED) || events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION) || events.contains(
                    Player.EVENT_PLAY_WHEN_READY_CHANGED
                )
            ) {
                updateNowPlaying(player)
                // Title, subtitle, artist and media id are read only for the log line.
                val mediaMetadataURL =   player.currentMediaItem?.mediaMetadata?.title
                val mediaMetadataName =   player.mediaMetadata.subtitle
                val mediaMArtists =   player.mediaMetadata.artist
                val mediaMId = player.currentMediaItem?.mediaId

                Timber.i("tiktiokkkke: ${mediaMetadataURL}, $mediaMetadataName, $mediaMArtists, $mediaMId")

            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Ticks run only while audio is actually playing, so they stop during pause, buffering
            // and errors.
            if (isPlaying) ticker.startTimer() else ticker.stopTimer()
        }

        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            // Each metadata change starts a separate coroutine on IO that is not tied to scope.
            CoroutineScope(Dispatchers.IO).launch {
                updateTempStation(this@NewMusicServiceConnectionImpl, this@PlayerListener, mediaMetadata)
            }
        }

        override fun onPlayerErrorChanged(error: PlaybackException?) {
            // Only these five network and timeout codes raise the flag. When the error is cleared,
            // error is null, and the null code is not in the list, so the flag keeps its value.
            val specifiedError = listOf(
                PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
                PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE,
                PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED,
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
                PlaybackException.ERROR_CODE_TIMEOUT
            )
            val errorCode = error?.errorCode

            if (specifiedError.contains(errorCode)) {
                networkFailure.postValue(true)
            }
        }

        /**
         * The position is emitted when loading starts or stops, but only for media ids containing
         * episode. For example, an id such as radio-5 is ignored.
         */
        override fun onIsLoadingChanged(isLoading: Boolean) {
            super.onIsLoadingChanged(isLoading)
            val position = player?.currentPosition
            if (position != null) {
                if (player?.currentMediaItem != null) {
                    val mediaMetadata= player?.currentMediaItem?.mediaId
                    if (mediaMetadata!= null) {
                        if (mediaMetadata.contains("episode")) {
                            CoroutineScope(Dispatchers.IO).launch {
                                emitLoadingPosition(this@NewMusicServiceConnectionImpl, position)
                            }
                        }
                    }
                }
            }
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            super.onPositionDiscontinuity(oldPosition, newPosition, reason)
            // Only seeks emit the new position; automatic transitions and other discontinuity
            // reasons are ignored.
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                CoroutineScope(Dispatchers.IO).launch {
                    emitNewPosition(this@NewMusicServiceConnectionImpl, newPosition)
                }
            }
        }

    }

     inner class BrowserListener : MediaBrowser.Listener {
        override fun onCustomCommand(
            controller: MediaController,
            command: SessionCommand,
            args: Bundle
        ): ListenableFuture<SessionResult> {
            // The literal has the same value as COMMAND_SLEEP_TIMER_UPDATE. getLong returns 0 when
            // REMAINING_TIME is missing, so a bare command emits 0.
            if (command.customAction == "sleep_timer_update") {
                val remainingTime = args.getLong("REMAINING_TIME")
                Timber.i("SleepTimer: $remainingTime")

                CoroutineScope(Dispatchers.IO).launch {
                    emitSleepTimer(this@NewMusicServiceConnectionImpl, remainingTime)
                }
            }
            // The default listener result is returned for every command, including the one handled
            // above.
            return super.onCustomCommand(controller, command, args)
        }

        override fun onDisconnected(controller: MediaController) {
            // A dropped session clears the flows, detaches and releases the browser, and stops the
            // ticker.
            release()
        }
    }

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    override fun seekBack() {
        player?.seekBack()
    }

    override fun seekForward() {
        player?.seekForward()
    }

    override fun setPlaybackSpeed(speed: Float) {
        player?.setPlaybackSpeed(speed)
    }

    override val currentTime: Int
        get() {
            // The Long position in milliseconds is narrowed to Int; the value is 0 before
            // connection.
            return player?.currentPosition?.toInt() ?: 0
        }

    override fun play() {
        // When a stored item exists, it is reloaded with only its id and an empty URI. Ids
        // containing radio also carry a FromGui extra in their metadata. When nothing is stored,
        // play simply resumes whatever the player already holds.
        MainScope().launch {
            val currentMediaID = _currentMedia.value
            if (currentMediaID != null) {
                val mediaMetaData = Bundle().apply {
                    putBoolean("FromGui", true)
                }
                val mediaMetadata: MediaMetadata = if (currentMediaID.mediaId.contains("radio")) {
                    MediaMetadata.Builder().setExtras(mediaMetaData).build()
                } else MediaMetadata.EMPTY

                player?.setMediaItem(
                    MediaItem.Builder()
                        .setMediaId(currentMediaID.mediaId)
                        .setUri("")
                        .setMediaMetadata(mediaMetadata)
                        .build()
                )
            }
            player?.play()
        }

    }

    override fun play(mediaItem: MediaItem) {
        // Each call creates a new MainScope, which keeps the player call on the main thread
        // without tying it to the lifetime of scope.
        MainScope().launch {
            playMediaItem(this@NewMusicServiceConnectionImpl, mediaItem)
        }
    }

    override fun play(
        url: String?,
        mediaId: String,
        playingState: PlaybackState?,
        lastPlayedUrl: String,
        item: Item?
    ) {
        MainScope().launch {
            // The url comparison and state checks happen in playPlayback.
            playPlayback(url, lastPlayedUrl, item, mediaId, playingState)
        }
    }

    override fun pause() {
        MainScope().launch {
            player?.pause()
        }
    }

    override fun stop() {
        MainScope().launch {
            player?.stop()
        }
    }

    fun release() {
        // Clearing the flows is launched on IO while the browser is released on the calling
        // thread. Collectors can therefore see isConnected become false before nowPlaying returns
        // to EMPTY.
        CoroutineScope(Dispatchers.IO).launch {
            _rootMediaItem.emit(MediaItem.EMPTY)
            _nowPlaying.emit(MediaItem.EMPTY)
        }
        browser?.let { media ->
            media.removeListener(playerListener)
            media.release()
            _isConnected.value = false
        }
        ticker.stopTimer()
    }

    private fun updatePlaybackState(player: Player) {
        // Building a whole new PlaybackState and assigning it at once means collectors never see a
        // mix of old and new fields.
        val state = PlaybackState(
            playbackState = player.playbackState,
            playWhenReady = player.playWhenReady,
            duration = player.duration,
            currentPosition = player.currentPosition,
            playbackSpeed = player.playbackParameters.speed,
        )
        _playbackState.value = state
    }

    /**
     * Returns false only when there is no connected browser; otherwise it returns true once the
     * session replies. The callback runs only for a non-null result, with its code and extras. The
     * same Bundle is used both as the command's extras and as its arguments.
     */
    override suspend fun sendCommand(command: String, parameters: Bundle?, resultCallback: (Int, Bundle) -> Unit): Boolean {
        if (browser == null || !browser!!.isConnected) {
            return false
        }
        val parameters = parameters ?: Bundle()
        return browser?.sendCustomCommand(SessionCommand(command, parameters), parameters)?.await().let {
            if (it != null) {
                resultCallback(it.resultCode, it.extras)
            }
            true
        }
    }

    override suspend fun sendCommand(command: String, parameters: Bundle?): Boolean {
        return sendCommand(command, parameters) { _, _ -> }
    }

    private fun updateNowPlaying(player: Player) {
        // EMPTY is skipped, so nowPlaying keeps the last real item when the player has nothing
        // loaded.
        val seek = player.currentMediaItem ?: MediaItem.EMPTY
        if (seek != MediaItem.EMPTY) {
            val position = seek
            CoroutineScope(Dispatchers.IO).launch { _nowPlaying.emit(position) }
        }
    }

    fun toggleAudioPlayback(
        url: String?,
        mediaId: String,
        playingState: PlaybackState?,
        lastPlayedUrl: String,
        item: Item? = null
    ) {
        // Unlike play with a url, togglePlayback reloads the item instead of resuming it when the
        // same url is buffering or paused.
        MainScope().launch {
            togglePlayback(url, lastPlayedUrl,item, mediaId, playingState )
        }
    }

    fun toggleAudioPlayback(
        mediaId: String,
        url: String = "",
        mediaMetadata: MediaMetadata = MediaMetadata.EMPTY
    ) {
        val mediaMetaData = Bundle().apply {
            putBoolean("FromGui", true)
        }
        // For radio ids, setExtras replaces any extras in the passed metadata with the FromGui
        // bundle; other ids keep the metadata as given.
        val metadata = if (mediaId.contains("radio")) mediaMetadata.buildUpon().setExtras(mediaMetaData).build() else mediaMetadata
        MainScope().launch {
            player?.setMediaItem(
                MediaItem.Builder()
                    .setMediaId(mediaId)
                    .setUri(url)
                    .setMediaMetadata(metadata)
                    .build()
            )
            player?.play()
        }

    }

    override fun seekToNext() {
        MainScope().launch {
            // Skipping is sent as a custom session command rather than a Player.seekToNext call,
            // and its result is discarded.
            sendCommand("SKIP_TO_NEXT", Bundle())
        }
    }

    override fun seekToPrevious() {
        MainScope().launch {
            sendCommand("SKIP_TO_PREVIOUS", Bundle())
        }
    }
}
