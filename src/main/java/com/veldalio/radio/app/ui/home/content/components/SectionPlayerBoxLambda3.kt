/*
 * Stores every argument of one SectionPlayerItem call and replays that call with whatever Composer
 * it is invoked with, so the call can be passed around as a composable-shaped function object.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.media3.common.MediaItem
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Item

/**
 * The star-projected maps and functions are forwarded untouched, so their real element types are
 * whatever SectionPlayerItem expects.
 */
class SectionPlayerBoxLambda3(
    private val item: Item,
    private val episodeKey: String,
    private val color: Long,
    private val modifier: Modifier,
    private val currentPosition: PlaybackState,
    private val nowPlaying: MediaItem?,
    private val playingState: PlaybackState,
    private val progressById: Map<*, *>,
    private val stateById: Map<*, *>,
    private val content: Function2<*, *, *>,
    private val onClick: Function1<*, *>,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming int is passed as force, while the three changed values stay the ones captured
     * at construction, so every replay reuses the original change flags.
     */
    override fun invoke(composer: Composer, force: Int) {
        SectionPlayerItem(
            item = item,
            episodeKey = episodeKey,
            color = color,
            modifier = modifier,
            currentPosition = currentPosition,
            nowPlaying = nowPlaying,
            playingState = playingState,
            progressById = progressById,
            stateById = stateById,
            content = content,
            onClick = onClick,
            changed = changed,
            changed1 = changed1,
            changed2 = changed2,
            composer = composer,
            force = force,
        )
    }
}
