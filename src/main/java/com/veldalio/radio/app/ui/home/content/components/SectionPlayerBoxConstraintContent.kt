/*
 * Composable content for a constraint layout holding one SectionPlayerIcon. Each run records that
 * the content ran, sets the composition source to Content if it is still Unknown, rebuilds the
 * scope's references and constrains the icon with them. It then schedules a constraint-set update
 * as a side effect, which fills start and end on first use and later pushes new sets into the
 * channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class SectionPlayerBoxConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val buttonText: String,
    private val color: Color,
    private val onClick: () -> Unit
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Assigning contentTracker on every run records that this content lambda executed.
        contentTracker.value = Unit
        // Only an Unknown source is overwritten, so a source that is already set is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // Clearing the scope before createRef keeps references from an earlier run from piling up,
        // so this run gets a fresh reference.
        scope.reset()
        val photoGuideline = scope.createRef()

        SectionPlayerIcon(
            buttonText = buttonText,
            modifier = with(scope) {
                Modifier.constrainAs(
                    photoGuideline,
                    SectionPlayerMoreItemConstraints
                )
            },
            onClick = onClick,
            color = color
        )

        // Publishes the freshly built constraints once composition has been applied
        val rememberEffect =
            remember(
                scope, channel
            ) { SectionPlayerBoxConstraintSetUpdate(scope, start, end, channel) }
        // SideEffect runs the update after each successful composition. Because remember is keyed
        // only on scope and channel, the start and end states captured on first creation stay in
        // use.
        SideEffect(rememberEffect)
    }
}
