/*
 * Builds the body of a ConstraintLayout for a profile selection box: a column holding the title
 * and a grey description, with a status element from ProfileSelectionChosen placed beside it. On
 * each pass the content tracker is written, the scope is cleared and its references created, and
 * remembered constraint blocks tie the column and the status to each other. The column is then
 * emitted directly as a layout node. After composition, a SideEffect runs
 * ProfileSelectionBoxConstraintSetUpdate, which copies the scope's constraints into the start and
 * end states or sends them through the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

/**
 * The states, ref, scope and channel are supplied by the caller and shared with it; status, title
 * and description are the only text shown.
 */
class ProfileSelectionBoxContent(private val contentTracker: MutableState<Unit>, private val compositionSource: Ref<CompositionSource>, private val scope: ConstraintLayoutScope, private val channel: Channel<RawConstraintSet>, private val start: MutableState<RawConstraintSet?>, private val end: MutableState<RawConstraintSet?>, private val status: String, private val title: String, private val description: String) :
  Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    sourceInformation(composer, "C381@17480L14,383@17562L681,383@17551L692:ConstraintLayout.kt#fysre8")
    // The body runs unless the low two bits of changed equal 2 and the composer is skipping; for
    // example, changed = 6 gives 6 and 3 = 2, so a skipping composer goes straight to
    // skipToGroupEnd.
    if ((changed and 3) != 2 || !composer.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(-74958949, changed, -1, "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)")
      }
      contentTracker.value = Unit
      // Only an Unknown source is overwritten, so an origin that is already recorded stays as it
      // is.
      if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
      }
      // Clears the constraints left from the previous pass before they are declared again below.
      scope.reset()
      // Start of the creation of the constraints
      val layoutScope = scope
      val startState = start
      val endState = end
      val constraintChannel = channel
      composer.startReplaceGroup(-1667230865)
      // Two references are taken: the first for the text column and the second for the status
      // element.
      val references = layoutScope.createRefs()
      val columnRef = references.component1()
      val statusRef = references.component2()
      val modifier = Modifier.heightIn(min = 65.dp)
      composer.startReplaceGroup(916054145)
      val statusRefChanged = composer.changed(statusRef)
      // The column's constraint block is keyed on statusRef. It is built on the first pass, when
      // the slot still holds Composer.Empty, and rebuilt only when that reference changes.
      var titleConstraints = composer.rememberedValue()
      if (statusRefChanged || titleConstraints === Composer.Empty) {
        titleConstraints = ProfileSelectionBoxTitleConstraints(statusRef)
        composer.updateRememberedValue(titleConstraints)
      }
      val titleConstraintBlock = titleConstraints as (ConstrainScope) -> Unit
      composer.endReplaceGroup()
      // constrainAs ties the 65 dp minimum height and the column's constraints to columnRef within
      // a single modifier.
      val modifier2 = layoutScope.constrainAs(modifier, columnRef, titleConstraintBlock)
      val center: Arrangement.Vertical = Arrangement.Center
      sourceInformationMarkerStart(composer, -483455358, "CC(Column)P(2,3,1)87@4442L61,88@4508L133:Column.kt#2w3rfo")
      // Children are stacked, centred vertically and aligned to the start, so a short title and
      // description sit in the middle of the 65 dp minimum height.
      val columnMeasurePolicy = columnMeasurePolicy(center, Alignment.Start)
      sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3206L23,82@3357L359:Layout.kt#80mrfh")
      val currentKeyHash = currentCompositeKeyHash
      val currentCompositionLocalMap = composer.currentCompositionLocalMap
      // Resolves composed modifier elements against the current composition before the node
      // receives them.
      val materializeModifier = composer.materialize(modifier2)
      val constructor = ComposeUiNode.Constructor
      sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)355@14017L9:Composables.kt#9igjgp")
      if (composer.applier !is Applier<*>) {
        invalidApplier()
      }
      composer.startReusableNode()
      // A node is created only while inserting; on later passes the existing node is reused and
      // only the values set below are refreshed.
      if (composer.inserting) {
        composer.createNode(constructor)
      } else {
        composer.useNode()
      }
      val updater = Updater<ComposeUiNode>(composer)
      // Updater.set writes only when inserting or when the value differs from the stored one, so
      // unchanged policy, locals and modifier cause no node update.
      updater.set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
      updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
      val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
      if (composer.inserting || composer.rememberedValue() != currentKeyHash) {
        composer.updateRememberedValue(currentKeyHash)
        composer.apply(currentKeyHash, setCompositeKeyHash)
      }
      updater.set(materializeModifier, ComposeUiNode.SetModifier)
      sourceInformationMarkerStart(composer, -384672921, "C89@4556L9:Column.kt#2w3rfo")
      val columnScope: ColumnScope = ColumnScopeInstance
      val fillMaxWidth = Modifier.fillMaxWidth()
      // The title fills the column width at 16 sp in the default colour. The description sits
      // below it at 12 sp, in light grey, with 5 dp of top padding.
      Text(title, fillMaxWidth, fontSize = 16.sp)
      val modifier3 = Modifier.fillMaxWidth()
      val modifier4 = modifier3.padding(top = 5.dp)
      val sp = 12.sp
      // parseColor returns an ARGB int, and a six-digit string gets full alpha.
      val l = Color(android.graphics.Color.parseColor("#c6c6c6"))
      Text(description, modifier4, l, sp)
      sourceInformationMarkerEnd(composer)
      // endNode closes the column node; each following end marker closes the most recently opened
      // start marker in turn.
      composer.endNode()
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      sourceInformationMarkerEnd(composer)
      val statusText: String = status
      val modifier5 = Modifier
      composer.startReplaceGroup(916079567)
      val columnRefChanged = composer.changed(columnRef)
      var statusConstraints = composer.rememberedValue()
      // Same remembering scheme as the title block, keyed on columnRef, so the status stays placed
      // relative to the column.
      if (columnRefChanged || statusConstraints === Composer.Empty) {
        statusConstraints = ProfileSelectionBoxStatusConstraints(columnRef)
        composer.updateRememberedValue(statusConstraints)
      }
      val modifier6 = layoutScope.constrainAs(modifier5, statusRef, statusConstraints as (ConstrainScope) -> Unit)
      composer.endReplaceGroup()
      // The status text is drawn with modifier6, which carries the status constraints.
      ProfileSelectionChosen(statusText, modifier6)
      // Closes the outer replace group that was opened before createRefs.
      composer.endReplaceGroup()
      // End of the creation of the constraints
      sourceInformationMarkerStart(composer, -1730039667, "CC(remember):ConstraintLayout.kt#9igjgp")
      // The update callback is rebuilt only when the scope or channel instance changes; a new
      // start or end state alone keeps the old callback and the states it captured.
      val invalid = composer.changedInstance(layoutScope) or composer.changedInstance(constraintChannel)
      var sideEffect = composer.rememberedValue()
      if (invalid || sideEffect === Composer.Empty) {
        sideEffect = ProfileSelectionBoxConstraintSetUpdate(layoutScope, startState, endState, constraintChannel)
        composer.updateRememberedValue(sideEffect)
      }
      sourceInformationMarkerEnd(composer)
      // SideEffect runs the callback after the composition is applied, so its snapshot reflects
      // the constraints declared above.
      SideEffect(sideEffect as () -> Unit)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
      return
    }
    // When skipped, the previously emitted column and status stay unchanged.
    composer.skipToGroupEnd()
  }
}
