/*
 * Builds the schedule screen's header inside a ConstraintLayout scope: a back-arrow button, a bold
 * "Sendeskjema" title filling the space to its right, and a divider. Each child's position comes
 * from a separate constraints function. After every committed composition, a remembered callback
 * snapshots the container's constraints. The first snapshot becomes both start and end, and each
 * later one is sent to the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.schedule

import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

@Composable
internal fun ConstraintLayoutScope.ScheduleTopConstraintContent(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource?>,
    channel: Channel<RawConstraintSet>,
    start: MutableState<RawConstraintSet?>,
    end: MutableState<RawConstraintSet?>,
    dismiss: () -> Unit
) {
    contentTracker.value = Unit
    // Marks this composition as content-driven only if no source has been recorded yet.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }
    // Resets the references before recreating them, so every pass gets fresh references.
    reset()
    val (dismissRef, titleRef, dividerRef) = createRefs()
    IconButton(
        onClick = ScheduleTopDismiss(dismiss),
        modifier = Modifier.constrainAs(
            ref = dismissRef,
            constrainBlock = ScheduleTopDismissConstraints(dividerRef)
        )
    ) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "dismiss",
            tint = LocalContentColor.current
        )
    }
    Text(
        text = "Sendeskjema",
        modifier = Modifier.constrainAs(
            ref = titleRef,
            constrainBlock = ScheduleTopTitleConstraints(dismissRef, dividerRef)
        ),
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
    )
    Divider(
        modifier = Modifier.constrainAs(
            ref = dividerRef,
            constrainBlock = ScheduleTopDividerConstraints()
        )
    )

    // Keyed only on the scope and the channel, so the callback keeps the start and end state
    // objects it was first built with.
    val onConstraintsApplied = remember(this, channel) { ScheduleTopSideEffect(start, end, channel) }
    // Runs after each successful composition, so every snapshot reflects the constraints just
    // declared above.
    SideEffect(onConstraintsApplied)
}
