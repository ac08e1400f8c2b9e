/*
 * Fills the button bar's ConstraintLayout scope with one NavigationButton and records the
 * resulting constraints. Each composition first marks contentTracker. It then clears the scope's
 * old refs and makes a fresh ref placed by buttonBarConstrainBlock. After the composition is
 * applied, a remembered ButtonBarSetConstraintSetAction snapshots the scope into start/end or into
 * the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import com.veldalio.radio.app.ui.buttons.NavigationButton
import kotlinx.coroutines.channels.Channel

@Composable
internal fun ButtonBarConstraintLayoutContent(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    scope: ConstraintLayoutScope,
    channel: Channel<RawConstraintSet>,
    start: MutableState<RawConstraintSet?>,
    end: MutableState<RawConstraintSet?>,
    buttonText: String,
    buttonColor: Color,
    enableButton: Boolean,
    nextClickAction: () -> Unit,
) {
    contentTracker.value = Unit
    // Only an Unknown source is replaced; a source that is already set stays as it is.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }
    // Resetting first makes each recomposition build its refs from scratch instead of adding to
    // those from the previous pass.
    scope.reset()
    val (submit) = scope.createRefs()
    NavigationButton(
        buttonText = buttonText,
        color = buttonColor,
        enabled = enableButton,
        modifier = with(scope) {
            Modifier.constrainAs(
                ref = submit,
                constrainBlock = buttonBarConstrainBlock,
            )
        },
        onClick = nextClickAction,
    )
    // Keyed only on scope and channel, so the start and end captured at first creation are kept
    // until a key changes.
    val setRawConstraintSetAction: () -> Unit = remember(scope, channel) {
        ButtonBarSetConstraintSetAction(
            scope,
            start,
            end,
            channel
        )
    }
    SideEffect(setRawConstraintSetAction)
}
