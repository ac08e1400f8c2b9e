/*
 * Draws a round, outlined play control whose centre shows a pause icon, a loading spinner or a
 * play icon. The caller passes whether this item is the one playing, plus the player's current
 * PlaybackState. The control only reads these values and reports taps through onClick, so the
 * caller makes any change to playback.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.veldalio.radio.core.models.classes.player.PlaybackState

/**
 * The size parameter sets the circle, while iconSize sets the icon or spinner inside it; one color
 * is used for both the border and the icon.
 */
@Composable
fun ContentPlayButton(
    color: Color,
    size: Dp,
    iconSize: Dp,
    modifier: Modifier = Modifier,
    playing: Boolean,
    playingState: PlaybackState?,
    onClick: () -> Unit
) {
    // The caller's modifier comes first, then the size and the tap handler, so the whole circle is
    // tappable; with zero elevation only the 2 dp border outlines it.
    Card(modifier = modifier
        .size(size)
        .clickable(onClick = {
            onClick()
        }),
        shape = CircleShape,
        border = BorderStroke(2.dp, color),
        elevation = 0.dp) {
        Box(modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center) {
            // When playing is false, the player state is ignored and the play icon is shown.
            if (playing) {
                // Player states: 3 = ready, 2 = buffering
                if (playingState is PlaybackState && playingState?.state == 3 && playingState?.playWhenReady!!) {
                    // For example, playing true, state 3 and playWhenReady true give pause; state
                    // 3 with playWhenReady false falls through to the branch below.
                    Icon(Icons.Rounded.Pause,
                        "Pause",
                        Modifier.size(iconSize),
                        color)
                } else {
                    // Buffering shows a spinner the same size as the icon; a null state or any
                    // other value reaches the play icon.
                    if (playingState is PlaybackState && playingState?.state == 2) {
                        CircularProgressIndicator(modifier = Modifier.size(iconSize), color = color)
                    } else {
                        Icon(Icons.Rounded.PlayArrow,
                            "Spill",
                            Modifier.size(iconSize),
                            color)
                    }
                }
            } else {
                Icon(Icons.Rounded.PlayArrow,
                    "Spill",
                    Modifier.size(iconSize),
                    color)
            }
        }
    }
}
