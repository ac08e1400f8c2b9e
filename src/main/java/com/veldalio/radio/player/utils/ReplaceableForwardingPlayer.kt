/*
 * Calls from the media session land on this class in two ways. Calls that change the items, plus
 * prepare and play, are wrapped as jobs and sent to a channel, and one coroutine started at
 * construction runs them. Queries, replace, remove, clear, pause, stop and most settings go
 * straight to the current player. playList mirrors what was handed to the player, so setPlayer can
 * carry the current item across and the skip methods can find the channel being played. The
 * constructor starts the queue, and release ends the queue and the coroutine scope.
 */
package com.veldalio.radio.player.utils

import android.content.Context
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.Size
import androidx.media3.common.util.UnstableApi
import com.google.android.gms.cast.framework.CastSession
import com.veldalio.radio.core.database.AppSettingsData
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.player.builder.MediaItemBuilder
import com.veldalio.radio.player.calculateNextChannelId
import com.veldalio.radio.player.calculatePrevChannelId
import com.veldalio.radio.core.network.ad.AdRepository
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.core.repositories.SleepTimerRepository
import com.veldalio.radio.logging.aws.StreamMetadata
import com.veldalio.radio.logging.logic.playback.PlaybackLoggingRepository
import com.veldalio.radio.logging.proxy.LoggerProxy
import com.veldalio.radio.player.source.PersistentStorageRecent
import com.veldalio.radio.player.source.PlayableSource
import com.veldalio.radio.player.widgets.WidgetPlayerHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * The player handed to the media session. It forwards every call to [player], the ExoPlayer or the
 * CastPlayer in use, and [setPlayer] swaps that player while keeping the session's listeners and the
 * queued item. Setting, adding, moving and playing items run one at a time, in call order, through a
 * job queue on the main thread; [onStop] is called when playback is paused.
 */
@UnstableApi
class ReplaceableForwardingPlayer(
    player: Player,
    internal val playableSourceLoader: PlayableSource,
    internal val storage: PersistentStorageRecent,
    internal val appSettingsData: AppSettingsData,
    internal val context: Context,
    internal val adRepository: AdRepository,
    internal val firebaseRepository: FirebaseRepository,
    internal val oneTrustRepository: OneTrustRepository,
    internal val prefs: DataStore<Preferences>,
    internal val appRepository: AppRepository,
    internal val authenticator: FirebaseAuthenticator,
    internal val isAutomotive: Boolean,
    internal val widgetPlayerHandler: WidgetPlayerHandler,
    internal val sleepTimerRepository: SleepTimerRepository,
    internal val playbackLoggingRepository: PlaybackLoggingRepository,
    internal val iLogger: LoggerProxy,
    private val onStop: () -> Unit,
) : Player, KoinComponent {

    /** Builds a channel's stream item and keeps it as the last played, as the session's requests do. */
    private val mediaItemBuilder: MediaItemBuilder by inject { parametersOf(isAutomotive) }

    /** The player every call is forwarded to. */
    var player: Player = player
        /**
         * Only setPlayer reassigns this, so every forwarder below reads whichever player is
         * current at the moment it is called.
         */
        private set

    /** The items handed to [player], in its order. */
    internal val playList: MutableList<MediaItem> = mutableListOf()

    /** The latest metadata read from the stream of [player]. */
    internal val currentStreamMetadata: MutableStateFlow<StreamMetadata?> = MutableStateFlow(null)

    /** How an item is applied: with a reset flag, with a start position, or as it is. */
    sealed class MediaItemType(val mediaItem: MediaItem)
    /**
     * The flag is passed through with the item so the applying code can choose between keeping and
     * resetting the playback position.
     */
    class MediaItemWithResetPosition(mediaItem: MediaItem, val resetPosition: Boolean) : MediaItemType(mediaItem)
    /**
     * Carries an explicit start position in milliseconds for the item.
     */
    class MediaItemWithStartPosition(mediaItem: MediaItem, val startPositionMs: Long) : MediaItemType(mediaItem)
    /**
     * Used by setPlayer to hand the carried-over item to the new player without a flag or a
     * position of its own.
     */
    class MediaItemAsIs(mediaItem: MediaItem) : MediaItemType(mediaItem)

    /** Jobs sent here run one after another, see [runJobQueue]. */
    internal class JobQueue {
        // Unlimited capacity means sending a job never suspends or drops it, however many jobs are
        // waiting.
        val jobChannel: Channel<suspend () -> Unit> = Channel(Channel.UNLIMITED)
    }

    /**
     * A single queue per player; the job runner reads from it for the life of the object.
     */
    private val jobQueue = JobQueue()
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the scope, so later jobs
     * and launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Only listeners added through addListener go here; the stream metadata listener is attached
     * separately, so setPlayer moves it on its own.
     */
    private val listeners = mutableListOf<Player.Listener>()

    /**
     * Attached to whichever player is current, so stream metadata keeps flowing into
     * currentStreamMetadata after a swap.
     */
    private val streamMetadataListener = object : Player.Listener {
        override fun onMetadata(metadata: Metadata) {
            // When the conversion gives null, the previous metadata stays in place instead of
            // being cleared.
            transformMetaDataToStreamMetadata(metadata)?.let { currentStreamMetadata.value = it }
        }
    }

    /**
     * Runs once at construction, before any job can be enqueued by a caller.
     */
    init {
        player.addListener(streamMetadataListener)
        // The job runner lives in the same scope as the enqueue launches, so cancelling the scope
        // in release stops both.
        scope.launch { runJobQueue(jobQueue) }
    }

    /**
     * The caller returns at once; the job runs later on the main thread, after any jobs already
     * waiting.
     */
    private fun enqueue(job: suspend () -> Unit) {
        // addJob is called inside a coroutine, so the caller does not wait for the job to be
        // queued or run.
        scope.launch { jobQueue.addJob(job) }
    }

    /** Applies [mediaItemType] to [player]; called from a queued job, see [setMediaItem]. */
    internal fun applyMediaItem(mediaItemType: MediaItemType) {
        // Passes null as the third argument, while setPlayer passes a position when it carries an
        // item over.
        applyMediaItemJob(mediaItemType, mediaItemType.mediaItem, null)
    }

    /**
     * Sends the radio channel being played to the cast receiver; nothing is sent without a session or
     * for other kinds of items.
     */
    internal fun sendCastMessage(castSession: CastSession?, mediaItem: MediaItem) {
        // With no cast session, the method returns before any coroutine is launched or any storage
        // read is made.
        if (castSession == null) return
        scope.launch {
            val lastPlayed = storage.loadRecentPlayedElement()
            // A message is sent only when the stored last played element is radio metadata, its
            // mediaId matches this item, and its jsonString is not blank.
            if (lastPlayed is RadioPlayableMetadata && lastPlayed.mediaId == mediaItem.mediaId && lastPlayed.jsonString.isNotBlank()) {
                com.veldalio.radio.player.CastMessageSender(castSession, lastPlayed)()
            }
        }
    }

    /**
     * Moves playback to [newPlayer]: the listeners move over, the old player stops and the current
     * item is applied to the new one at the same position (radio at its live position) and with the
     * same play-when-ready.
     */
    fun setPlayer(newPlayer: Player) {
        val oldPlayer = player
        if (newPlayer === oldPlayer) return
        // Uses the old player's index into playList and falls back to the last item when that
        // index is out of range, for example -1 or past the end.
        val currentItem = playList.getOrNull(oldPlayer.currentMediaItemIndex) ?: playList.lastOrNull()
        // Position and play-when-ready are read before stop and clear, which change them on the
        // old player.
        val position = oldPlayer.currentPosition
        val playWhenReady = oldPlayer.playWhenReady
        // Listeners are detached before the old player stops, so its stop and clear events do not
        // reach the session.
        oldPlayer.removeListener(streamMetadataListener)
        listeners.forEach { oldPlayer.removeListener(it) }
        oldPlayer.stop()
        oldPlayer.clearMediaItems()
        // Assigned before listeners are re-added, so anything they query goes to the new player.
        player = newPlayer
        newPlayer.addListener(streamMetadataListener)
        listeners.forEach { newPlayer.addListener(it) }
        if (currentItem != null) {
            // Any mediaId containing "radio" restarts at the live edge: "radio-42" gets null,
            // while an episode at 90000 ms resumes at 90000.
            val startAt = if (currentItem.mediaId.contains("radio")) null else position
            // Runs at once rather than through the queue, so the swap completes within this call.
            applyMediaItemJob(MediaItemAsIs(currentItem), currentItem, startAt)
        }
        // Set after the item is applied, so playback resumes only if the old player was playing or
        // about to play.
        newPlayer.playWhenReady = playWhenReady
        // Each listener learns the new player's commands, because they were added after the new
        // player was already in use.
        listeners.forEach { it.onAvailableCommandsChanged(newPlayer.availableCommands) }
    }

    /**
     * The listener is recorded as well as forwarded, so setPlayer can move it to the next player.
     */
    override fun addListener(p0: Player.Listener) {
        listeners.add(p0)
        player.addListener(p0)
    }

    /**
     * Removing a listener that was never added does not fail in either place.
     */
    override fun removeListener(p0: Player.Listener) {
        listeners.remove(p0)
        player.removeListener(p0)
    }

    /**
     * The one-argument form always resets the position.
     */
    override fun setMediaItems(p0: List<MediaItem>) {
        enqueue { setMediaItemsWithResetPosition(p0, true) }
    }

    override fun setMediaItems(p0: List<MediaItem>, p1: Boolean) {
        enqueue { setMediaItemsWithResetPosition(p0, p1) }
    }

    override fun setMediaItems(p0: List<MediaItem>, p1: Int, p2: Long) {
        // Items before index p1 are dropped and the start position applies to the first remaining
        // item; on [a,b,c], index 1 gives [b,c], a negative index is treated as 0, and index 5
        // leaves nothing, so the whole list is used.
        enqueue { setMediaItemsWithStartPosition(p0.drop(maxOf(p1, 0)).ifEmpty { p0 }, p2) }
    }

    override fun setMediaItem(p0: MediaItem) {
        enqueue { setMediaItemsWithResetPosition(listOf(p0), true) }
    }

    override fun setMediaItem(p0: MediaItem, p1: Long) {
        enqueue { setMediaItemsWithStartPosition(listOf(p0), p1) }
    }

    override fun setMediaItem(p0: MediaItem, p1: Boolean) {
        enqueue { setMediaItemsWithResetPosition(listOf(p0), p1) }
    }

    /**
     * Adding and inserting go through the queue, so they act on the items left by earlier queued
     * set jobs.
     */
    override fun addMediaItem(p0: MediaItem) = enqueue { addMediaItemJob(p0) }

    override fun addMediaItem(p0: Int, p1: MediaItem) = enqueue { insertMediaItemJob(p0, p1) }

    override fun addMediaItems(p0: List<MediaItem>) = enqueue { addMediaItemsJob(p0) }

    override fun addMediaItems(p0: Int, p1: List<MediaItem>) = enqueue { insertMediaItemsJob(p0, p1) }

    override fun moveMediaItem(p0: Int, p1: Int) = enqueue { moveMediaItemNow(p0, p1) }

    /**
     * The player moves first, then playList is updated to match; on [a,b,c] with p0=0, p1=2, p2=1,
     * the moved [a,b] leaves [c] and is inserted at 1, giving [c,a,b].
     */
    override fun moveMediaItems(p0: Int, p1: Int, p2: Int) = enqueue {
        player.moveMediaItems(p0, p1, p2)
        val moved = playList.subList(p0, minOf(p1, playList.size)).toList()
        playList.subList(p0, minOf(p1, playList.size)).clear()
        playList.addAll(minOf(p2, playList.size), moved)
    }

    /**
     * Replace, remove and clear run immediately, not through the queue, so they can act before set
     * or add jobs that are still waiting.
     */
    override fun replaceMediaItem(p0: Int, p1: MediaItem) {
        player.replaceMediaItem(p0, p1)
        // An index outside playList changes only the player.
        if (p0 in playList.indices) playList[p0] = p1
    }

    override fun replaceMediaItems(p0: Int, p1: Int, p2: List<MediaItem>) {
        player.replaceMediaItems(p0, p1, p2)
        // The end is clamped to playList: on [a,b,c], replacing 1 to 5 with [x] removes b and c
        // and gives [a,x].
        val end = minOf(p1, playList.size)
        if (p0 <= end) {
            playList.subList(p0, end).clear()
            playList.addAll(p0, p2)
        }
    }

    override fun removeMediaItem(p0: Int) {
        player.removeMediaItem(p0)
        if (p0 in playList.indices) playList.removeAt(p0)
    }

    override fun removeMediaItems(p0: Int, p1: Int) {
        player.removeMediaItems(p0, p1)
        // The same clamping applies: removing 1 to 9 from [a,b,c] leaves [a].
        val end = minOf(p1, playList.size)
        if (p0 <= end) playList.subList(p0, end).clear()
    }

    override fun clearMediaItems() {
        player.clearMediaItems()
        playList.clear()
    }

    /**
     * Logs the play event of the last played item, if it has one, then starts playback.
     */
    override fun play() = enqueue {
        // The logging event is built from the latest stream metadata and the stored last played
        // element; when it is null, nothing is logged.
        getPlayLoggingEvent(
            currentStreamMetadata.value,
            storage.loadRecentPlayedElement(),
            firebaseRepository,
            playableSourceLoader,
        )?.let { logPlayJob(it) }
        // Playback starts only after the logging step, within the same job.
        playNow()
    }

    /**
     * Runs at once, not through the queue, and calls onStop on every pause, even when the player
     * was already paused.
     */
    override fun pause() {
        player.pause()
        onStop()
    }

    /**
     * Order matters: the player is released first, then the channel is closed, then the scope is
     * cancelled, after which enqueue launches nothing that runs.
     */
    override fun release() {
        player.removeListener(streamMetadataListener)
        player.release()
        jobQueue.jobChannel.close()
        scope.cancel()
    }

    /**
     * These forward directly to the current player; after setPlayer they read the new one.
     */
    override fun getApplicationLooper(): Looper = player.getApplicationLooper()
    override fun isCommandAvailable(p0: Int): Boolean = player.isCommandAvailable(p0)
    override fun canAdvertiseSession(): Boolean = player.canAdvertiseSession()
    override fun getAvailableCommands(): Player.Commands = player.getAvailableCommands()
    /**
     * Queued so that prepare runs after any set job queued before it.
     */
    override fun prepare() = enqueue { player.prepare() }
    override fun getPlaybackState(): Int = player.getPlaybackState()
    override fun getPlaybackSuppressionReason(): Int = player.getPlaybackSuppressionReason()
    override fun isPlaying(): Boolean = player.isPlaying()
    override fun getPlayerError(): PlaybackException? = player.getPlayerError()
    override fun setPlayWhenReady(p0: Boolean): Unit = player.setPlayWhenReady(p0)
    override fun getPlayWhenReady(): Boolean = player.getPlayWhenReady()
    override fun setRepeatMode(p0: Int): Unit = player.setRepeatMode(p0)
    override fun getRepeatMode(): Int = player.getRepeatMode()
    override fun setShuffleModeEnabled(p0: Boolean): Unit = player.setShuffleModeEnabled(p0)
    override fun getShuffleModeEnabled(): Boolean = player.getShuffleModeEnabled()
    override fun isLoading(): Boolean = player.isLoading()
    override fun seekToDefaultPosition(): Unit = player.seekToDefaultPosition()
    override fun seekToDefaultPosition(p0: Int): Unit = player.seekToDefaultPosition(p0)
    override fun seekTo(p0: Long): Unit = player.seekTo(p0)
    override fun seekTo(p0: Int, p1: Long): Unit = player.seekTo(p0, p1)
    override fun getSeekBackIncrement(): Long = player.getSeekBackIncrement()
    override fun seekBack(): Unit = player.seekBack()
    override fun getSeekForwardIncrement(): Long = player.getSeekForwardIncrement()
    override fun seekForward(): Unit = player.seekForward()
    override fun hasPreviousMediaItem(): Boolean = player.hasPreviousMediaItem()
    override fun seekToPreviousMediaItem(): Unit = player.seekToPreviousMediaItem()
    override fun getMaxSeekToPreviousPosition(): Long = player.getMaxSeekToPreviousPosition()
    /**
     * Previous and next switch channels on radio items and use the player's own skip for
     * everything else.
     */
    override fun seekToPrevious() = skipRadio(::calculatePrevChannelId) { player.seekToPrevious() }
    override fun hasNextMediaItem(): Boolean = player.hasNextMediaItem()
    override fun seekToNextMediaItem(): Unit = player.seekToNextMediaItem()
    override fun seekToNext() = skipRadio(::calculateNextChannelId) { player.seekToNext() }

    /**
     * On a radio channel, plays the channel that [calculate] picks from the channel list; on
     * anything else does [otherwise].
     */
    private fun skipRadio(calculate: (Int, List<RadioChannelItem>) -> Int, otherwise: () -> Unit) {
        // Reads the last item of playList, not the player's current index.
        val mediaId = playList.lastOrNull()?.mediaId
        // "radio-7" gives 7, while "radio-x" or an id without the prefix falls through to
        // otherwise.
        val channelId = mediaId?.takeIf { it.startsWith("radio-") }?.removePrefix("radio-")?.toIntOrNull() ?: return otherwise()
        scope.launch {
            // The chosen id is rebuilt into a stream item; when the builder returns null, nothing
            // changes and play is not called.
            val streamItem = mediaItemBuilder.buildFromMediaId("radio-${calculate(channelId, appRepository.getChannelsOnce())}", null) ?: return@launch
            // The new channel replaces the items with a position reset, and play is called after
            // that set job is queued.
            enqueue { setMediaItemsWithResetPosition(listOf(streamItem), true) }
            play()
        }
    }
    override fun setPlaybackParameters(p0: PlaybackParameters): Unit = player.setPlaybackParameters(p0)
    override fun setPlaybackSpeed(p0: Float): Unit = player.setPlaybackSpeed(p0)
    override fun getPlaybackParameters(): PlaybackParameters = player.getPlaybackParameters()
    /**
     * Unlike pause, stop does not call onStop.
     */
    override fun stop(): Unit = player.stop()
    override fun getCurrentTracks(): Tracks = player.getCurrentTracks()
    override fun getTrackSelectionParameters(): TrackSelectionParameters = player.getTrackSelectionParameters()
    override fun setTrackSelectionParameters(p0: TrackSelectionParameters): Unit = player.setTrackSelectionParameters(p0)
    override fun getMediaMetadata(): MediaMetadata = player.getMediaMetadata()
    override fun getPlaylistMetadata(): MediaMetadata = player.getPlaylistMetadata()
    override fun setPlaylistMetadata(p0: MediaMetadata): Unit = player.setPlaylistMetadata(p0)
    override fun getCurrentManifest(): Any?? = player.getCurrentManifest()
    override fun getCurrentTimeline(): Timeline = player.getCurrentTimeline()
    override fun getCurrentPeriodIndex(): Int = player.getCurrentPeriodIndex()
    override fun getCurrentWindowIndex(): Int = player.getCurrentWindowIndex()
    override fun getCurrentMediaItemIndex(): Int = player.getCurrentMediaItemIndex()
    override fun getNextWindowIndex(): Int = player.getNextWindowIndex()
    override fun getNextMediaItemIndex(): Int = player.getNextMediaItemIndex()
    override fun getPreviousWindowIndex(): Int = player.getPreviousWindowIndex()
    override fun getPreviousMediaItemIndex(): Int = player.getPreviousMediaItemIndex()
    override fun getCurrentMediaItem(): MediaItem? = player.getCurrentMediaItem()
    override fun getMediaItemCount(): Int = player.getMediaItemCount()
    override fun getMediaItemAt(p0: Int): MediaItem = player.getMediaItemAt(p0)
    override fun getDuration(): Long = player.getDuration()
    override fun getCurrentPosition(): Long = player.getCurrentPosition()
    override fun getBufferedPosition(): Long = player.getBufferedPosition()
    override fun getBufferedPercentage(): Int = player.getBufferedPercentage()
    override fun getTotalBufferedDuration(): Long = player.getTotalBufferedDuration()
    override fun isCurrentWindowDynamic(): Boolean = player.isCurrentWindowDynamic()
    override fun isCurrentMediaItemDynamic(): Boolean = player.isCurrentMediaItemDynamic()
    override fun isCurrentWindowLive(): Boolean = player.isCurrentWindowLive()
    override fun isCurrentMediaItemLive(): Boolean = player.isCurrentMediaItemLive()
    override fun getCurrentLiveOffset(): Long = player.getCurrentLiveOffset()
    override fun isCurrentWindowSeekable(): Boolean = player.isCurrentWindowSeekable()
    override fun isCurrentMediaItemSeekable(): Boolean = player.isCurrentMediaItemSeekable()
    override fun isPlayingAd(): Boolean = player.isPlayingAd()
    override fun getCurrentAdGroupIndex(): Int = player.getCurrentAdGroupIndex()
    override fun getCurrentAdIndexInAdGroup(): Int = player.getCurrentAdIndexInAdGroup()
    override fun getContentDuration(): Long = player.getContentDuration()
    override fun getContentPosition(): Long = player.getContentPosition()
    override fun getContentBufferedPosition(): Long = player.getContentBufferedPosition()
    override fun getAudioAttributes(): AudioAttributes = player.getAudioAttributes()
    override fun setVolume(p0: Float): Unit = player.setVolume(p0)
    override fun getVolume(): Float = player.getVolume()
    override fun mute(): Unit = player.mute()
    override fun unmute(): Unit = player.unmute()
    override fun clearVideoSurface(): Unit = player.clearVideoSurface()
    override fun clearVideoSurface(p0: Surface?): Unit = player.clearVideoSurface(p0)
    override fun setVideoSurface(p0: Surface?): Unit = player.setVideoSurface(p0)
    override fun setVideoSurfaceHolder(p0: SurfaceHolder?): Unit = player.setVideoSurfaceHolder(p0)
    override fun clearVideoSurfaceHolder(p0: SurfaceHolder?): Unit = player.clearVideoSurfaceHolder(p0)
    override fun setVideoSurfaceView(p0: SurfaceView?): Unit = player.setVideoSurfaceView(p0)
    override fun clearVideoSurfaceView(p0: SurfaceView?): Unit = player.clearVideoSurfaceView(p0)
    override fun setVideoTextureView(p0: TextureView?): Unit = player.setVideoTextureView(p0)
    override fun clearVideoTextureView(p0: TextureView?): Unit = player.clearVideoTextureView(p0)
    override fun getVideoSize(): VideoSize = player.getVideoSize()
    override fun getSurfaceSize(): Size = player.getSurfaceSize()
    override fun getCurrentCues(): CueGroup = player.getCurrentCues()
    override fun getDeviceInfo(): DeviceInfo = player.getDeviceInfo()
    override fun getDeviceVolume(): Int = player.getDeviceVolume()
    override fun isDeviceMuted(): Boolean = player.isDeviceMuted()
    override fun setDeviceVolume(p0: Int): Unit = player.setDeviceVolume(p0)
    override fun setDeviceVolume(p0: Int, p1: Int): Unit = player.setDeviceVolume(p0, p1)
    override fun increaseDeviceVolume(): Unit = player.increaseDeviceVolume()
    override fun increaseDeviceVolume(p0: Int): Unit = player.increaseDeviceVolume(p0)
    override fun decreaseDeviceVolume(): Unit = player.decreaseDeviceVolume()
    override fun decreaseDeviceVolume(p0: Int): Unit = player.decreaseDeviceVolume(p0)
    override fun setDeviceMuted(p0: Boolean): Unit = player.setDeviceMuted(p0)
    override fun setDeviceMuted(p0: Boolean, p1: Int): Unit = player.setDeviceMuted(p0, p1)
    override fun setAudioAttributes(p0: AudioAttributes, p1: Boolean): Unit = player.setAudioAttributes(p0, p1)
}
