/*
 * Composes one ConstraintLayout row holding an icon loaded with Coil from iconUrl and a Switch
 * whose checked value comes from keyState. Changes to the switch go to KeySwitchListener, which
 * also receives keyState, prefs and the view model. On each pass it marks the shared
 * contentTracker and compositionSource, resets the scope, and creates fresh refs. After
 * composition it publishes the scope's constraint set, seeding start and end or sending it on
 * channel. The caller must pass the same scope, states and channel that its layout reads.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.notification

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

class NotificationIconContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val iconUrl: String,
    private val coroutineScope: CoroutineScope,
    private val prefs: DataStore<Preferences>,
    private val key: String,
    private val viewModel: ConfirmUserStepsViewModel,
    private val mainColor: Color,
    private val keyState: MutableState<Boolean>
): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Writing the shared tracker on every pass lets any reader of that state see that this
        // content has run again.
        contentTracker.value = Unit
        // Only an Unknown source is replaced, so a source that other code has already set stays as
        // it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears what the scope recorded on the previous pass, so the refs created next and the
        // constraints below describe only this pass.
        scope.reset()
        val (imgRef, checkboxRef) = scope.createRefs()
        val context = LocalContext.current
        val url = ImageRequest.Builder(context).data(iconUrl)
            .crossfade(true)
            .build()
        // The image is 48dp tall, and FillHeight scales it to that height while keeping its aspect
        // ratio; crossfade fades it in once Coil has loaded it.
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = with(scope) {
                Modifier
                    .height(48.dp)
                    .constrainAs(imgRef, IconConstraints)
            },
            contentScale = ContentScale.FillHeight,
        )

        // Reading keyState during composition makes this content recompose whenever that state
        // changes.
        val checked = keyState.value

        Switch(
            checked,
            onCheckedChange = KeySwitchListener(coroutineScope, key, viewModel, prefs, keyState),
            modifier = with(scope) {
                Modifier
                    .constrainAs(checkboxRef, ConstrainIconAnchors)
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
                // trySend returns without suspending, since a SideEffect block cannot suspend; if
                // the channel cannot take the set at that moment, this pass's set is not
                // delivered.
                channel.trySend(newConstraint)
            }
        }
    }
}
