package com.veldalio.radio.app.ui.bars

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.splineBasedDecay
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.gestures.snapTo
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SheetValue.Expanded
import androidx.compose.material3.SheetValue.Hidden
import androidx.compose.material3.SheetValue.PartiallyExpanded
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * State of the bottom sheet
 *
 * @param skipPartiallyExpanded Whether the partially expanded state, if the sheet is large enough,
 * should be skipped. If true, the sheet will always expand to the [SheetValue.Expanded] state
 * and move to the [SheetValue.Hidden] state when hiding the sheet, either programmatically or by user interaction.
 * @param density The density that this state can use to convert values to and from dp.
 * @param initialValue The initial value of the state.
 * @param confirmValueChange Optional callback invoked to confirm or veto a pending state change.
 * @param skipHiddenState Whether the hidden state should be skipped. If true, the sheet will always
 * expand to the [SheetValue.Expanded] state and move to the [SheetValue.PartiallyExpanded] if
 * available, either programmatically or by user interaction.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
class CustomSheetState(
    internal val skipPartiallyExpanded: Boolean,
    density: Density,
    initialValue: SheetValue = Hidden,
    confirmValueChange: (SheetValue) -> Boolean = { true },
    internal val skipHiddenState: Boolean = false,
) {
    init {
        // Throws IllegalArgumentException at construction when an initial value is forbidden by
        // the matching skip flag.
        require(!skipPartiallyExpanded || initialValue != PartiallyExpanded) {
            "The initial value must not be set to PartiallyExpanded if skipPartiallyExpanded is set to true."
        }
        require(!skipHiddenState || initialValue != Hidden) {
            "The initial value must not be set to Hidden if skipHiddenState is set to true."
        }
    }

    // Built from the same arguments as the draggable state, so both start at the same value.
    // The thresholds are the ones the Density form of SheetState used: 56dp and 125dp/s.
    val sheetState = SheetState(
        skipPartiallyExpanded,
        positionalThreshold = { with(density) { 56.dp.toPx() } },
        velocityThreshold = { with(density) { 125.dp.toPx() } },
        initialValue,
        confirmValueChange,
        skipHiddenState
    )

    // 300ms FastOutSlowIn tween used for programmatic moves between anchors.
    private val bottomSheetAnimationSpec: AnimationSpec<Float> =
        tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        )
    // Density-dependent decay used when a fling carries the sheet past an anchor.
    private val decayBottomSheetAnimationSpec: DecayAnimationSpec<Float> = splineBasedDecay(density)

    // Gesture and animation state for this class, kept apart from sheetState. The positional
    // threshold ignores the drag distance and is a fixed 56dp, and the velocity threshold is
    // 125dp/s. At a density of 2.0 these are 112px and 250px/s.
    private var anchoredDraggableState: AnchoredDraggableState<SheetValue> =
        AnchoredDraggableState(
            initialValue = initialValue,
            positionalThreshold = { distance: Float -> with(density) { 56.dp.toPx() } },
            velocityThreshold = { with(density) { 125.dp.toPx() } },
            snapAnimationSpec = bottomSheetAnimationSpec,
            decayAnimationSpec = decayBottomSheetAnimationSpec,
            confirmValueChange = confirmValueChange,
        )

    /** The current value of the state.
     *
     * If no swipe or animation is in progress, this corresponds to the state the bottom sheet is
     * currently in. If a swipe or an animation is in progress, this corresponds the state the sheet
     * was in before the swipe or animation started.
     */
    val currentValue: SheetValue
        get() {
            // Read from the draggable state, not from sheetState.
            return anchoredDraggableState.currentValue
        }

    /**
     * Whether the modal bottom sheet is visible.
     */
    val isVisible: Boolean
        get() = anchoredDraggableState.currentValue != Hidden

    val targetValue: SheetValue
        get() = anchoredDraggableState.targetValue

    internal val offset: Float?
        get() = anchoredDraggableState.offset

    internal suspend fun animateTo(
        targetValue: SheetValue,
        velocity: Float = anchoredDraggableState.lastVelocity,
    ) {
        anchoredDraggableState.animateTo(targetValue)
    }

    internal suspend fun snapTo(targetValue: SheetValue) {
        anchoredDraggableState.snapTo(targetValue)
    }

    internal suspend fun settle(velocity: Float) {
        anchoredDraggableState.settle(velocity)
    }

    suspend fun expand() {
        anchoredDraggableState.animateTo(Expanded)
        // The local animation finishes before sheetState is told to expand, in the caller's
        // coroutine, which carries the frame clock the animation needs.
        sheetState.expand()
    }

    suspend fun partialExpand() {
        // Throws IllegalStateException before any animation starts, so neither this state nor
        // sheetState moves.
        check(!skipPartiallyExpanded) {
            "Attempted to animate to partial expanded when skipPartiallyExpanded was enabled." +
                " Set skipPartiallyExpanded to false to use this function."
        }
        animateTo(PartiallyExpanded)
        sheetState.partialExpand()
    }

    val progress: Float
        get() = anchoredDraggableState.progress

    fun progress(from: SheetValue, to: SheetValue) {
        anchoredDraggableState.progress(from, to)
    }

    fun requireOffset(): Float = anchoredDraggableState.requireOffset()

    // False while no anchors have been set, since hasPositionFor finds nothing to match.
    val hasExpandedState: Boolean
        get() = anchoredDraggableState.anchors.hasPositionFor(Expanded)

    val hasPartiallyExpandedState: Boolean
        get() = anchoredDraggableState.anchors.hasPositionFor(PartiallyExpanded)

    suspend fun show() {
        // Prefers PartiallyExpanded whenever the anchors hold a position for it, and falls back to
        // Expanded otherwise.
        val targetValue = if (hasPartiallyExpandedState) PartiallyExpanded else Expanded
        animateTo(targetValue = targetValue)
        sheetState.show()
    }

    suspend fun hide() {
        // Throws IllegalStateException before animating, so a sheet that cannot hide stays where
        // it is.
        check(!skipHiddenState) {
            "Attempted to animate to hidden when skipHiddenState was enabled. Set skipHiddenState to false to use this function."
        }
        animateTo(targetValue = Hidden)
        sheetState.hide()
    }

    // Only currentValue is saved. On restore, the flags, callback and density come from the
    // caller, and the result is a plain SheetState.
    companion object {
        /**
         * The default [Saver] implementation for [SheetState].
         */
        @OptIn(ExperimentalMaterial3Api::class)
        fun Saver(
            skipPartiallyExpanded: Boolean,
            confirmValueChange: (SheetValue) -> Boolean,
            density: Density,
            skipHiddenState: Boolean,
        ) = Saver<SheetState, SheetValue>(
            save = { it.currentValue },
            restore = {
                SheetState(
                    skipPartiallyExpanded = skipPartiallyExpanded,
                    positionalThreshold = { with(density) { 56.dp.toPx() } },
                    velocityThreshold = { with(density) { 125.dp.toPx() } },
                    initialValue = it,
                    confirmValueChange = confirmValueChange,
                    skipHiddenState = skipHiddenState
                )
            }
        )
    }
}
