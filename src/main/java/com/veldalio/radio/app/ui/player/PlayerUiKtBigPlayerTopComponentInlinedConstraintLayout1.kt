/*
 * Composes a top bar inside a ConstraintLayout content lambda: a leading icon button, an optional
 * single-line title and a trailing cast button. On each run the code touches the content tracker,
 * resets the scope and creates three references. It then attaches constraint lambdas kept in
 * composer slots, so they are rebuilt only when their inputs change. After the children are
 * emitted, a SideEffect runs the publisher in
 * PlayerUiKtBigPlayerTopComponentInlinedConstraintLayout11. That publisher snapshots the scope's
 * constraints and either seeds the start and end states or sends the snapshot through the channel.
 * Every startReplaceGroup has a matching endReplaceGroup on the same path, and that pairing must
 * be kept when the code changes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.player

import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import androidx.fragment.app.FragmentManager
import com.veldalio.radio.app.ui.player.cast.MediaRouterButton
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.app.ui.theme.getBigPlayerTypography
import kotlinx.coroutines.channels.Channel

/**
 * Holds the layout state shared with the publisher: tracker, composition source, scope, channel,
 * and start and end sets. It also holds the caller's click handler, title, fragment manager and
 * media router view model.
 */
internal class PlayerUiKtBigPlayerTopComponentInlinedConstraintLayout1(
    private val contentTracker: MutableState<Unit?>,
    private val compositionSource: Ref<CompositionSource?>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet?>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val onClickInlined: Function0<Unit?>,
    private val titleInlined: String?,
    private val fragmentManagerInlined: FragmentManager,
    private val mediaRouterViewModelInlined: MediaRouterViewModel,
) : Function2<Composer, Int, Unit> {
  override operator fun invoke(`$composer`: Composer, `$changed`: Int) {
    sourceInformation(`$composer`,
        "C381@17480L14,383@17562L681,383@17551L692:ConstraintLayout.kt#fysre8")
    // Skip only when the inputs are known unchanged and the composer allows skipping.
    if ((`$changed` and 0b11) != 0b10 || !`$composer`.skipping) {
      // Tracing is paired: traceEventEnd below runs only inside this same branch, after the
      // children are emitted.
      if (isTraceInProgress()) {
        traceEventStart(-74958949, `$changed`, -1,
            "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)")
      }
      // Assigned on every run of the content lambda. The value carries no data; only the write
      // matters.
      contentTracker.value = Unit
      // Content claims the composition source only when nothing has set it yet. A source that is
      // already set is left unchanged.
      if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
      }
      // Clears what the previous pass recorded before the references and constraints are created
      // again below.
      scope.reset()
      `$composer`.startReplaceGroup(-1152531253)
      // Destructured in order as icon button, title and cast button. The title's constraints refer
      // to the other two.
      val refs: ConstraintLayoutScope.ConstrainedLayoutReferences = scope.createRefs()
      val iconButtonRef: ConstrainedLayoutReference = refs.component1()
      val titleRef: ConstrainedLayoutReference = refs.component2()
      val castButtonRef: ConstrainedLayoutReference = refs.component3()
      `$composer`.startReplaceGroup(-452817225)
      // This constraint lambda captures nothing, so one singleton is stored when the slot is empty
      // and reused on every later pass.
      var it: Any? = `$composer`.rememberedValue()
      if (it === Composer.Companion.Empty) {
        it = PlayerUiKtBigPlayerTopComponent111
        `$composer`.updateRememberedValue(it)
      }
      `$composer`.endReplaceGroup()
      val iconButtonModifier: Modifier = scope.constrainAs(Modifier, iconButtonRef, it as (ConstrainScope) -> Unit)
      `$composer`.startReplaceGroup(-452812042)
      // A new click wrapper is remembered only when a different onClick arrives or the slot is
      // empty. Otherwise the stored wrapper is passed again, so IconButton gets the same instance.
      var invalid1: Boolean = `$composer`.changed(onClickInlined)
      it = `$composer`.rememberedValue()
      if (invalid1 || it === Composer.Companion.Empty) {
        it = PlayerUiKtBigPlayerTopComponent1Click(onClickInlined)
        `$composer`.updateRememberedValue(it)
      }
      `$composer`.endReplaceGroup()
      IconButton(it as () -> Unit, iconButtonModifier, false, null, `ComposableSingletons$PlayerUiKt`.`lambda-1`, `$composer`, 24576, 12)
      `$composer`.startReplaceGroup(-452804465)
      // Copied to a local so the null check smart-casts. With a null title nothing is composed for
      // titleRef and no constraints are attached to it.
      val title = titleInlined
      if (title != null) {
        `$composer`.startReplaceGroup(-452801640)
        // The non-short-circuiting or makes both changed calls run on every pass. If either
        // neighbour reference differs, the title's constraint lambda is rebuilt.
        invalid1 = `$composer`.changed(iconButtonRef) or `$composer`.changed(castButtonRef)
        it = `$composer`.rememberedValue()
        if (invalid1 || it === Composer.Companion.Empty) {
          it = PlayerUiKtBigPlayerTopComponent13(iconButtonRef, castButtonRef)
          `$composer`.updateRememberedValue(it)
        }
        `$composer`.endReplaceGroup()
        val titleModifier: Modifier = scope.constrainAs(Modifier, titleRef, it as (ConstrainScope) -> Unit)
        val h3: TextStyle = getBigPlayerTypography().h3
        // The title is limited to one line with an ellipsis, so a long title is cut off inside the
        // fill-to-constraints width instead of wrapping.
        Text(text = title, modifier = titleModifier, color = Color.Unspecified, fontSize = TextUnit.Unspecified, fontStyle = null, fontWeight = null, fontFamily = null, letterSpacing = TextUnit.Unspecified, textDecoration = null, textAlign = null, lineHeight = TextUnit.Unspecified, overflow = TextOverflow.Ellipsis, softWrap = true, maxLines = 1, minLines = 1, onTextLayout = null, style = h3, `$composer` = `$composer`
            , `$changed` = 0, `$changed1` = 3120, `$default` = 55292)
      }
      `$composer`.endReplaceGroup()
      `$composer`.startReplaceGroup(-452784493)
      it = `$composer`.rememberedValue()
      if (it === Composer.Companion.Empty) {
        // Like the icon button's constraints, this lambda captures nothing and is stored once.
        it = PlayerUiKtBigPlayerTopComponent14
        `$composer`.updateRememberedValue(it)
      }
      `$composer`.endReplaceGroup()
      // The cast button receives the fragment manager and media router view model exactly as the
      // caller passed them.
      MediaRouterButton(scope.constrainAs(Modifier, castButtonRef, it as (ConstrainScope) -> Unit), fragmentManagerInlined, mediaRouterViewModelInlined, Color.Unspecified, `$composer`, 0, 8)
      // Closes the group opened before createRefs, so the group structure stays balanced.
      `$composer`.endReplaceGroup()
      sourceInformationMarkerStart(`$composer`, -1730039667, "CC(remember):ConstraintLayout.kt#9igjgp")
      // The publisher is rebuilt only when the scope or channel instance changes. Start and end
      // are not part of the key, so an existing publisher keeps the state objects it was created
      // with.
      invalid1 = `$composer`.changedInstance(scope) or `$composer`.changedInstance(channel)
      it = `$composer`.rememberedValue()
      if (invalid1 || it === Composer.Companion.Empty) {
        it = PlayerUiKtBigPlayerTopComponentInlinedConstraintLayout11(scope, start, end, channel)
        `$composer`.updateRememberedValue(it)
      }
      sourceInformationMarkerEnd(`$composer`)
      // Publishes the constraint set built during this composition once it is applied.
      SideEffect(it as Function0<Unit>, `$composer`, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Inputs are unchanged and skipping is allowed, so nothing is re-emitted and the earlier
      // children and constraints stay in place.
      `$composer`.skipToGroupEnd()
    }
  }
}
