/*
 * Emits one sound-quality row inside a ConstraintLayoutScope: a title Text and, only when chosen,
 * a check Icon, each bound to a constraint block. The Suppress annotations let it reach internal
 * ConstraintLayout types such as CompositionSource and RawConstraintSet. After composition, a
 * SideEffect runs SoundQualityRowConstraintSetAction with the scope, the start and end states and
 * the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.profile

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

@Composable
fun SoundQualityRowConstraintContent (



    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    scope: ConstraintLayoutScope, channel: Channel<RawConstraintSet>,
    start: MutableState<RawConstraintSet?>, end: MutableState<RawConstraintSet?>,

    title: String, chosen : Boolean

) {

        //Recompose on any content change.
        contentTracker.value = Unit


        // Mark the content lambda as the composition source
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }



        // Resetting before createRefs clears references left from the previous composition, so
        // each pass builds its refs afresh.
        scope.reset()
        val (icon, text) = scope.createRefs()

        // Keyed on chosen and icon, so the same constraint object is reused across recompositions
        // until either changes.
        val chosenConstrain = remember(chosen, icon)
        {
            SoundQualityRowChosenConstrain(chosen, icon)
        }


        Text(
            text = title,
            style = MaterialTheme.typography.subtitle1,
            modifier = with(scope) { Modifier.constrainAs(text, chosenConstrain) }
        )

        if (chosen) {
            Icon(
                Icons.Default.Check, contentDescription = null,
                modifier = with(scope) {
                    Modifier
                        .constrainAs(icon, SoundQualityRowIconConstrain)
                }
            )
        }

        // Keyed only on scope and channel, so the action keeps the start and end states it
        // captured when first created.
        val sideEffectBlock = remember(scope, channel)
        {
            SoundQualityRowConstraintSetAction(scope, start, end, channel)
        }
        SideEffect(sideEffectBlock)


}
