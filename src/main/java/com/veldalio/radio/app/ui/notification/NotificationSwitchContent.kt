/*
 * Composes one ConstraintLayout row holding a title Text and a Switch that mirrors a boolean
 * stored in a preferences DataStore under key. The switch reads a remembered state that starts at
 * false, and a launched effect fills it from the store. SwitchChangeHandler receives that same
 * state together with prefs, the coroutine scope and onSwitch. Each pass updates the shared
 * tracker and composition source, resets the scope and creates refs. After composition the
 * constraint set seeds start and end or is sent on channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.notification

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

class NotificationSwitchContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val prefs: DataStore<Preferences>,
    private val key: String,
    private val defaultValue: Boolean,
    private val title: String,
    private val coroutineScope: CoroutineScope,
    private val onSwitch: (becomEnabled: Boolean) -> Unit,
    private val mainColor: Color
): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Writing the shared tracker on every pass lets any reader of that state see that this
        // content ran again.
        contentTracker.value = Unit
        // Only an Unknown source is replaced; a value already set elsewhere is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears the previous pass's refs and constraints, so those built below describe only this
        // pass.
        scope.reset()
        val (labelRef, toggleRef) = scope.createRefs()
        // Because the state starts at false, the switch shows off until the launched effect has
        // read the store.
        val keySwitchState = remember {
            mutableStateOf(false)
        }

        // Keyed on Unit, so this runs only when the content enters composition. It writes
        // defaultValue under key only when no value is saved, and shows the stored value on the switch.
        LaunchedEffect(Unit) {
            prefs.edit {
                // The read and the write happen in one edit, so the stored value wins. For
                // example, a saved false stays false even when defaultValue is true. With nothing
                // saved and defaultValue true, true is written and shown.
                val stored = it[booleanPreferencesKey(key)] ?: defaultValue
                it[booleanPreferencesKey(key)] = stored
                keySwitchState.value = stored
            }
        }

        // The label's constraints are built from toggleRef, so where it sits depends on the
        // switch's position.
        Text(
            text = title,
            modifier = with(scope) { Modifier.constrainAs(labelRef, NotificationSwitchConstraints(toggleRef)) },
            fontSize = 16.sp,
        )

        // Reading the state here makes the row recompose when the effect or the change handler
        // updates it.
        val checked = keySwitchState.value

        // Because size comes before padding in the chain, the 10dp start padding is taken out of
        // the 48dp box rather than added to it.
        Switch(
            checked,
            onCheckedChange = SwitchChangeHandler(prefs, coroutineScope, onSwitch, key, keySwitchState),
            modifier = with(scope) {
                Modifier
                    .size(48.dp)
                    .constrainAs(toggleRef, NotificationSwitchEndConstraints)
                    .padding(start = 10.dp)
            },
            colors = SwitchDefaults.colors(
                checkedThumbColor = mainColor,
                checkedTrackColor = mainColor,
                checkedTrackAlpha = 0.4f
            )
        )

        // The first pass seeds both constraint states, later passes send the new set.
        SideEffect {
            // The container object is cloned before wrapping because the same scope is reset and
            // rebuilt on the next pass.
            val newConstraint = RawConstraintSet(scope.containerObject.clone())
            if (start.value == null || end.value == null) {
                start.value = newConstraint
                end.value = start.value
            } else {
                // trySend does not suspend, which a SideEffect block requires; if the channel
                // cannot take the set right then, this pass's set is not delivered.
                channel.trySend(newConstraint)
            }
        }
    }
}
