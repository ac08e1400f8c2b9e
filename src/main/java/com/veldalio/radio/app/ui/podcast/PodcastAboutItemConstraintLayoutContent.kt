/*
 * Lays out a podcast about item inside a constraint layout scope: a bold title of at most two
 * lines pinned to the top, the author under it at full width, and a clickable follow row under the
 * author. Each call first writes contentTracker, the state the measure policy reads, then resets
 * the scope and takes fresh references before any child is constrained. The follow state is not
 * held here; the icon and label change only when the caller builds this again with a new follow
 * value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.podcast

import android.graphics.Color
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class PodcastAboutItemConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val spaceBetweenComponents: Dp,
    private val title: String,
    private val author: String,
    private val onFollowClick: (Boolean) -> Unit,
    private val follow: Boolean
) {

    @Composable
    operator fun invoke() {
        contentTracker.value = Unit
        // Only an Unknown source is replaced, so a source already set elsewhere is left as it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Reset must come before createRefs so that each composition records its constraints and
        // references afresh instead of adding to those of the previous pass.
        scope.reset()
        // The three references are taken by position: the first is the title, the second the
        // author and the third the follow row.
        val refs = scope.createRefs()
        val titleRef = refs.component1()
        val authorRef = refs.component2()
        val followRef = refs.component3()
        // Padding sits before constrainAs, so it falls inside the constrained box: with
        // fillToConstraints, a 360.dp parent and 16.dp spacing give the title 328.dp of text
        // width.
        val modifier = Modifier.padding(spaceBetweenComponents)
        val constraintAs = with(scope) {
            modifier.constrainAs(titleRef) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
            }
        }
        Text(
            text = title,
            modifier = constraintAs,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        val modifier2 = Modifier.padding(
            start = spaceBetweenComponents,
            end = spaceBetweenComponents,
            bottom = spaceBetweenComponents
        )
        val constraintAs2 = with(scope) {
            modifier2.constrainAs(authorRef) {
                // The author hangs from the title's bottom, so a two-line title pushes both it and
                // the follow row down.
                top.linkTo(titleRef.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
            }
        }
        Text(
            text = author,
            modifier = constraintAs2,
            color = ComposeColor(Color.parseColor("#7f8082"))
        )
        val modifier3 = Modifier.padding(spaceBetweenComponents)
        val constraintAs3 = with(scope) {
            // Only top and start are linked, so the row keeps its own wrapped width at the left
            // edge.
            modifier3.constrainAs(followRef) {
                top.linkTo(authorRef.bottom)
                start.linkTo(parent.start)
            }
        }
        // The click passes the opposite of the current follow value to the caller; nothing here
        // changes follow itself.
        val clickable = constraintAs3.clickable {
            onFollowClick(!follow)
        }
        Row(
            modifier = clickable,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                if (follow) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                "følger knappen",
                Modifier
                    .size(24.dp + spaceBetweenComponents)
                    .padding(end = spaceBetweenComponents)
            )
            Text(
                text = if (follow) "Følger" else "Følg",
                fontSize = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // remember builds the update object once per scope and channel pair, and SideEffect runs
        // it after every composition that completes.
        SideEffect(
            remember(scope, channel) {
                AboutItemConstraintSetUpdate(scope, start, end, channel)
            }
        )
    }
}
