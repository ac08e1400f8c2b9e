/*
 * Holds every argument of one EpisodeItem call so the call can be repeated later with a composer
 * and flags supplied by the caller.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Episode

/**
 * The fields are stored as given and passed in declaration order. changed, changed1 and defaults
 * go through unchanged, while the fresh flags arrive in invoke.
 */
class EpisodeItemRestartLambda(
    val modifier: Modifier,
    val episode: Episode,
    val text: String,
    val progress: PodcastProgress,
    val playbackState: PlaybackState,
    val currentPlaybackState: PlaybackState,
    val metadata: PlayableMetadata,
    val selected: Boolean,
    val color: Long,
    val size: Float,
    val padding: PaddingValues,
    val enabled: Boolean?,
    val onAction: (Any?) -> Unit,
    val onFirstAction: () -> Unit,
    val onSecondAction: () -> Unit,
    val onThirdAction: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val defaults: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Both parameters are typed Any?, so composer must be a Composer and changedFlags an Int, or
     * the casts throw ClassCastException. The result of EpisodeItem is returned as is.
     */
    override fun invoke(composer: Any?, changedFlags: Any?): Any? {
        return EpisodeItem(
            modifier, episode, text, progress, playbackState, currentPlaybackState, metadata, selected, color,
            size, padding, enabled, onAction, onFirstAction, onSecondAction, onThirdAction, changed, changed1,
            defaults, composer as Composer, changedFlags as Int
        )
    }
}
