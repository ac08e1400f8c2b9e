/*
 * Composes a ConstraintLayout row with a text giving the downloaded size in MB and a delete icon
 * beside it. Each pass marks the content as run, resets the scope and creates two fresh refs
 * before placing both children. A remembered ProfileDeleteConstraintSetAction then runs as a
 * SideEffect after each applied composition. It seeds the start and end constraint sets, or sends
 * later snapshots on the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

class ProfileDeleteRowContent(
  private val `$contentTracker`: MutableState<Unit>,
  private val `$compositionSource`: Ref<CompositionSource>,
  private val `$scope`: ConstraintLayoutScope,
  private val `$channel`: Channel<RawConstraintSet>,
  private val `$start`: MutableState<RawConstraintSet?>,
  private val `$end`: MutableState<RawConstraintSet?>,
  private val `$downloadedKB`: String,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    `$contentTracker`.value = Unit
    // Only an Unknown source is changed here; any other value is kept.
    if (`$compositionSource`.value == CompositionSource.Unknown) {
      `$compositionSource`.value = CompositionSource.Content
    }
    val `$this$ConstraintLayout` = `$scope`
    `$this$ConstraintLayout`.reset()
    val refs = `$this$ConstraintLayout`.createRefs()
    val textRef = refs.component1()
    val iconRef = refs.component2()
    val text = "Slett alt nedlastet innhold (" + convertToMB(`$downloadedKB`) + ")"
    `$this$ConstraintLayout`.apply {
      Text(
          text = text,
          modifier = Modifier.constrainAs(textRef, remember(iconRef) { ProfileDeleteTopConstraint(iconRef) }),
          fontSize = 16.sp,
      )
      ProfileDeleteIcon(Modifier.padding(top = 0.dp, end = 0.dp, start = 10.dp, bottom = 0.dp).constrainAs(iconRef, ProfileDeleteStartConstraint))
    }
    // Keyed on scope and channel only; start and end are not keys, so the same action instance is
    // reused while those two stay the same.
    SideEffect(remember(`$scope`, `$channel`) {
        ProfileDeleteConstraintSetAction(`$scope`, `$start`, `$end`, `$channel`) })
  }
}
