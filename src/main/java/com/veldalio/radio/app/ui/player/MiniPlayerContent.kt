/*
 * Builds the mini player row inside a hand-driven ConstraintLayout, and the file-level suppression
 * gives access to library-internal members such as CompositionSource and RawConstraintSet. Each
 * composition resets the shared scope and creates four references. It then emits the square image,
 * the text column, the cast button and the play/pause button, each bound through a constraint
 * object that links its edges to its neighbours. MiniPlayerContent carries both the layout state
 * (tracker, composition source, scope, channel, start and end sets) and the player data read here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.player

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.MutableState
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.fragment.app.FragmentManager
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import kotlinx.coroutines.channels.Channel

import com.veldalio.radio.app.ui.player.cast.MediaRouterButton

import timber.log.Timber

@Composable internal operator fun MiniPlayerContent.invoke() {
        contentTracker.value = Unit

        // Only the first composition moves the source from Unknown to Content; any value already
        // set is left unchanged.
        if(this.compositionSource.value == CompositionSource.Unknown) {this.compositionSource.value = CompositionSource.Content}


        // Clears what the scope built in the previous composition, so the references and
        // constraints below are created fresh each time.
        this.scope.reset()
        // References in order: image, text column, cast button, play/pause button; the constraint
        // objects below link each one to its neighbours through these.
        val (playerImageRef, playerTextsRef, castButtonRef, playPauseButtonRef) = this.scope.createRefs()
        // The image is square because of aspectRatio(1f), and the 15 dp padding sits inside its
        // constrained bounds.
        PlayerScaledImage(modifier = with(this.scope) { Modifier
            .constrainAs(playerImageRef, ImageConstraints) }
            .aspectRatio(1f)
            .padding(15.dp), imageUrl = this.miniPlayerImage)
        // Keying remember on both references reuses one ColumnConstraints instance while neither
        // reference changes.
        Column(
            modifier = with(this.scope) { Modifier.constrainAs(playerTextsRef, remember(playerImageRef, castButtonRef) { ColumnConstraints(imageRef = playerImageRef, castButtonRef = castButtonRef) }) },
            verticalArrangement = Arrangement.Center
        ) {
            // The title is cut to one line with an ellipsis.
            Text(
                text = miniPlayerData.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 5.dp),
                color = Color.Black,
                fontSize = 16.sp,
                fontFamily = FontFamily.SansSerif,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1

            )
            // The subtitle scrolls as a marquee, and Int.MAX_VALUE iterations keep it scrolling
            // for as long as it is shown.
            Text(
                text = miniPlayerData.subtitle,
                modifier = Modifier
                    .fillMaxWidth()
                    .basicMarquee(iterations = Int.MAX_VALUE),
                color = Color.Black,
                fontSize = 14.sp,
                fontFamily = FontFamily.SansSerif,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1

            )
        }
        // The cast button's constraints are remembered on the play button reference, because that
        // is the only input they take.
        MediaRouterButton(
            modifier = with(this.scope) { Modifier.constrainAs(castButtonRef, remember(playPauseButtonRef) { CastButtonConstraints(playPauseButtonRef) }) },
            manager = this.fragmentManager,
            mediaRouterViewModel = this.mediaRouterViewModel,
            tintColor = Color.Black
        )
        // Logs the alpha on every composition of this content.
        Timber.i("AlphaForButtonLetsee: $miniPlayerAlpha")
        // The play and pause actions are rebuilt only when the alpha or the view model changes, so
        // a new alpha value reaches the click handlers.
        PlayerRadioPlayPauseButton(
            modifier = with(this.scope) { Modifier.constrainAs(playPauseButtonRef, PlayButtonConstraints) },
            state = this.playbackState.state,
            playWhenReady = this.playbackState.playWhenReady,
            size = 48.dp,
            color = Color(android.graphics.Color.parseColor("#c6168d")),
            onPlay = remember(this.miniPlayerAlpha, this.viewModel){MiniPlayerPlayAction(this.miniPlayerAlpha, this.viewModel) },
            onPause = remember(this.miniPlayerAlpha, this.viewModel) {MiniPlayerPauseAction(this.miniPlayerAlpha, this.viewModel) }
        )
        // Runs after every successful composition with the scope, the start and end state holders
        // and the channel; the callback is rebuilt only when the scope or channel changes.
        SideEffect(remember(this.scope, this.channel) {
            PlayerUiKtMiniPlayerInlinedConstraintLayout11(
                this.scope,
                this.start,
                this.end,
                this.channel
            )
        })

    }

/**
 * Content of the mini player's constraint layout (image, title and subtitle, cast button and
 * play/pause button in one row), with what MiniPlayer reads: the current item, its image, the
 * playback state, the alpha that gates the play and pause clicks, and the layout's scope, states
 * and channel that the side effect publishes the constraint set through.
 */
internal class MiniPlayerContent(
    val contentTracker: MutableState<Unit>,
    val compositionSource: Ref<CompositionSource>,
    val scope: ConstraintLayoutScope,
    val channel: Channel<RawConstraintSet?>,
    val start: MutableState<RawConstraintSet?>,
    val end: MutableState<RawConstraintSet?>,
    val fragmentManager: FragmentManager,
    val mediaRouterViewModel: MediaRouterViewModel,
    val miniPlayerAlpha: Float,
    val viewModel: PlayerDataViewModel,
    val miniPlayerData: DataStreamOutput,
    val miniPlayerImage: String,
    val playbackState: PlaybackState,
)
