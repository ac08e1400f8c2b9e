/*
 * Draws one radio row inside a ConstraintLayout. On the left, a small grey channel name, a bold
 * single-line stream title and a single-line subtitle are stacked, each filling the width up to
 * the play button pinned on the right. It also drives ConstraintLayout's internal bookkeeping: it
 * touches the content tracker, records the composition source, and after each composition
 * snapshots the solved constraint set. On the first run that snapshot seeds both the start and end
 * states; after that it goes into the channel. The file-level suppressions let it reach
 * ConstraintLayout's internal members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.radio

import android.graphics.Color as AndroidColor
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadioDetailed
import kotlinx.coroutines.channels.Channel

class RadioRowConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val item: DataStreamOutputRadioDetailed,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Touches the shared tracker on every composition of this content.
        contentTracker.value = Unit
        // Only an Unknown source is upgraded to Content; a source already set elsewhere is left
        // unchanged.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        with(scope) {
            // Clears the scope's earlier refs so that createRefs below starts fresh on every
            // recomposition.
            reset()
            // The destructuring order matters: channelTitle and streamTitle anchor the texts below
            // them, and button's start bounds every text's end.
            val (channelTitle, streamTitle, button, subTitle) = createRefs()

            Text(
                item.name,
                modifier = Modifier.constrainAs(channelTitle) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(button.start)
                    width = Dimension.fillToConstraints
                },
                color = Color(AndroidColor.parseColor("#999999")),
                fontSize = 11.sp
            )

            // Sits directly below the channel name and is ellipsised to one line, so a long title
            // cannot push the subtitle down.
            Text(
                item.title,
                modifier = Modifier.constrainAs(streamTitle) {
                    start.linkTo(parent.start)
                    end.linkTo(button.start)
                    top.linkTo(channelTitle.bottom)
                    width = Dimension.fillToConstraints
                },
                color = Color.Black,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            // The last line of the stack; unlike the other texts it keeps the default font size.
            Text(
                item.subtitle,
                modifier = Modifier.constrainAs(subTitle) {
                    top.linkTo(streamTitle.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(button.start)
                    width = Dimension.fillToConstraints
                },
                color = Color.Black,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            // Uses the shared end-pinned, vertically centred constraints; the icon has no content
            // description.
            IconButton(
                { onClick() },
                modifier = Modifier.constrainAs(button, iconButtonConstraints),
                content = { Icon(Icons.Filled.PlayArrow, contentDescription = null) }
            )
        }
        // Runs after each successful composition, when the scope holds the constraints built
        // above.
        SideEffect {
            // Clones the container so that a later reset of the scope does not change the captured
            // set.
            val rowRaw = RawConstraintSet(scope.containerObject.clone())
            // Once both states are set, every later snapshot goes to the channel; trySend never
            // suspends, so a snapshot the channel cannot accept is not queued.
            if (start.value != null && end.value != null) {
                channel.trySend(rowRaw)
            } else {
                // On the first run, start and end end up holding the same snapshot instance.
                start.value = rowRaw
                end.value = start.value
            }
        }
    }
}
