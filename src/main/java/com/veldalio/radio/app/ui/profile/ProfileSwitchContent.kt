/*
 * Composes one settings row inside a ConstraintLayout: a title text and a Switch tied to the given
 * DataStore and key. The local checked state starts false and is shared by two helpers. One is
 * profileSwitchEffect, launched once with the preference and key. The other is
 * ProfileSwitchToggle, which handles user toggles on the given coroutine scope. After each applied
 * composition, a remembered ProfileSwitchConstraintSetAction takes a snapshot of the layout
 * constraints, seeding start and end or sending later sets on the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.profile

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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

class ProfileSwitchContent(
  private val `$contentTracker`: MutableState<Unit>,
  private val `$compositionSource`: Ref<CompositionSource>,
  private val `$scope`: ConstraintLayoutScope,
  private val `$channel`: Channel<RawConstraintSet>,
  private val `$start`: MutableState<RawConstraintSet?>,
  private val `$end`: MutableState<RawConstraintSet?>,
  private val `$preference`: DataStore<Preferences>,
  private val `$key`: String,
  private val `$title`: String,
  private val `$coroutineScope`: CoroutineScope,
  private val `$mainColor`: Color,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    `$contentTracker`.value = Unit
    if (`$compositionSource`.value == CompositionSource.Unknown) {
      `$compositionSource`.value = CompositionSource.Content
    }
    val `$this$ConstraintLayout` = `$scope`
    // reset() runs before createRefs() so each pass builds its references afresh.
    `$this$ConstraintLayout`.reset()
    val refs = `$this$ConstraintLayout`.createRefs()
    val textRef = refs.component1()
    val switchRef = refs.component2()
    val checked = remember { mutableStateOf(false) }
    // Keyed on Unit, so it starts once when the row enters composition and is not relaunched if
    // the preference or key later change.
    LaunchedEffect(Unit, {
      profileSwitchEffect(`$preference`, `$key`, checked)
    })
    `$this$ConstraintLayout`.apply {
      Text(
          text = `$title`,
          modifier = Modifier.constrainAs(textRef, remember(switchRef) { ProfileSwitchTextConstraint(switchRef) }),
          fontSize = 16.sp,
      )
      Switch(
          checked = profileSwitchChecked(checked),
          onCheckedChange = remember(`$coroutineScope`, `$preference`, `$key`) {
              ProfileSwitchToggle(`$coroutineScope`, `$preference`, `$key`, checked) },
          modifier = Modifier.size(48.dp).constrainAs(switchRef, ProfileSwitchEndConstraint).padding(
              top = 0.dp, end = 0.dp, start = 10.dp, bottom = 0.dp),
          colors = SwitchDefaults.colors(checkedThumbColor = `$mainColor`, checkedTrackColor =
              `$mainColor`, checkedTrackAlpha = 0.4f),
      )
    }
    SideEffect(remember(`$scope`, `$channel`) {
      ProfileSwitchConstraintSetAction(`$scope`, `$start`, `$end`, `$channel`) })
  }
}
