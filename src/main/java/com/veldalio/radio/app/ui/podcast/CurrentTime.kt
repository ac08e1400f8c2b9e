package com.veldalio.radio.app.ui.podcast

import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import java.util.Locale

/**
 * True when [episodeKey] ("episode-<id>") is the media the player has loaded.
 */
private fun isLoaded(episodeKey: String, currentPosition: PlaybackState, state: PlaybackState): Boolean =
    (currentPosition.mediaId ?: state.mediaId) == episodeKey

/**
 * Position in ms of an episode: the player's live position when it is the loaded media, its full
 * [duration] when completed, otherwise the saved progress (ms, as the player stores it).
 */
fun combineToCurrentProgress(
    episodeKey: String,
    duration: Long,
    currentPosition: PlaybackState,
    completed: Boolean,
    progress: PodcastProgress?,
    state: PlaybackState,
): Float = when {
    isLoaded(episodeKey, currentPosition, state) -> currentPosition.currentPosition.toFloat()
    completed -> duration.toFloat()
    else -> (progress?.progress ?: 0).toFloat()
}

/**
 * Duration in ms of an episode: the player's duration when it is the loaded media and known,
 * otherwise the given [duration].
 */
fun combineToCurrentDuration(
    episodeKey: String,
    duration: Long,
    currentPosition: PlaybackState,
    state: PlaybackState,
): Float =
    if (isLoaded(episodeKey, currentPosition, state) && currentPosition.duration > 0) {
        currentPosition.duration.toFloat()
    } else {
        duration.toFloat()
    }

/**
 * Share of the episode listened to, from 0 to 1 (0 when the duration is unknown).
 */
fun convertCurrentTimeToProgress(
    episodeKey: String,
    duration: Long,
    currentPosition: PlaybackState,
    completed: Boolean,
    progress: PodcastProgress?,
    state: PlaybackState,
): Float {
    val total = combineToCurrentDuration(episodeKey, duration, currentPosition, state)
    if (total <= 0f) return 0f
    val position = combineToCurrentProgress(episodeKey, duration, currentPosition, completed, progress, state)
    return (position / total).coerceIn(0f, 1f)
}

/**
 * Time text of an episode, "m:ss" or "h:mm:ss": the position reached, or with [showRemaining] the
 * time left.
 */
fun convertCurrentTimeToText(
    episodeKey: String,
    duration: Long,
    currentPosition: PlaybackState,
    completed: Boolean,
    progress: PodcastProgress?,
    state: PlaybackState,
    showRemaining: Boolean = false,
): String {
    val total = combineToCurrentDuration(episodeKey, duration, currentPosition, state).toLong()
    val position = combineToCurrentProgress(episodeKey, duration, currentPosition, completed, progress, state).toLong()
    val millis = if (showRemaining) (total - position).coerceAtLeast(0L) else position.coerceAtLeast(0L)
    val seconds = millis / 1000
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    val s = seconds % 60
    return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s)
    else String.format(Locale.ROOT, "%d:%02d", m, s)
}
