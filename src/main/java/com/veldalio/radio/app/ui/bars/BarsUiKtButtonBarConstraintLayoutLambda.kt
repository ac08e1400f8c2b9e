/*
 * Lays out a two-button navigation bar, previous and next, as the content lambda of a Compose
 * ConstraintLayout. Each run resets the layout scope, creates one reference per button, and
 * constrains each button against the other through a constrain block remembered in the composer.
 * The helper hash is compared before and after the layout work, and onHelpersChanged is scheduled
 * only when that hash moved. The skip check, the replace groups and the trace calls all need to
 * stay paired in the order shown.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.bars

import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.veldalio.radio.app.ui.buttons.ButtonUiKt
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

/**
 * buttonColor is a packed color held as a Long; its bits are reused unchanged through toULong when
 * the next button is built.
 */
class BarsUiKtButtonBarConstraintLayoutLambda(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val prevButtonText: String,
    private val enableButtons: Boolean,
    private val prevClickAction: () -> Unit,
    private val nextButtonText: String,
    private val buttonColor: Long,
    private val nextClickAction: () -> Unit
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    public override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C457@20608L9,462@20943L28:ConstraintLayout.kt#fysre8")
        // The body runs unless the low two bits of changed equal 0b10 and the composer allows
        // skipping; in that case the previous output is kept.
        if (changed and 0b0011 != 0b0010 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1200550679,
                    changed,
                    -1,
                    "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:454)"
                )
            }
            contentTracker.value = Unit
            // The hash is read before reset so the check after both buttons can tell whether this
            // pass changed the helper set.
            val helpersHashcodeBefore = scope.helpersHashCode
            scope.reset()
            composer.startReplaceGroup(1211706048)
            // Destructuring takes the first created reference as the next button and the second as
            // the previous one, and reset has already cleared the scope.
            val (
                nextButtonRef,
                prevButtonRef
            ) = scope.createRefs()
            // All five elevation states are zero, so the previous button stays flat whether it is
            // pressed, hovered, focused or disabled.
            val prevElevation = ButtonDefaults.elevation_R_JCAzs(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                disabledElevation = 0.dp,
                hoveredElevation = 0.dp,
                focusedElevation = 0.dp,
                composer,
                (ButtonDefaults.`$stable` shl 15) or 0x6db6,
                0
            )
            // The constrain block is remembered until the referenced button changes
            composer.startReplaceGroup(-792178376)
            val nextRefChanged = composer.changed(nextButtonRef)
            var prevConstrainBlock: Any? = composer.rememberedValue()
            // Composer.Empty means no block was stored yet, as on the first composition, so one is
            // built and remembered.
            if (nextRefChanged || prevConstrainBlock === Composer.Empty) {
                val block: ConstrainScope.() -> Unit = {
                    ButtonBarPrevConstrain(nextButtonRef)
                }
                prevConstrainBlock = block
                composer.updateRememberedValue(block)
            }
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            val prevButtonModifier = with(scope) {
                // The cast is needed because rememberedValue returns Any?.
                Modifier.constrainAs(prevButtonRef, prevConstrainBlock as ConstrainScope.() -> Unit)
            }
            // The previous button passes no fill color, black text and the back flag.
            ButtonUiKt.NavigationButton_4cx7hBY(
                buttonText = prevButtonText,
                buttonColor = null,
                buttonTextColor = Color.Black,
                enableButton = enableButtons,
                modifier = prevButtonModifier,
                isBackButton = true,
                isNextButton = false,
                elevation = prevElevation,
                clickAction = prevClickAction,
                composer,
                197040,
                64
            )
            composer.startReplaceGroup(-792161451)
            val prevRefChanged = composer.changed(prevButtonRef)
            var nextConstrainBlock: Any? = composer.rememberedValue()
            // Here the block is keyed on the previous button's reference, the mirror of the group
            // above.
            if (prevRefChanged || nextConstrainBlock === Composer.Empty) {
                val block: ConstrainScope.() -> Unit = {
                    ButtonBarNextConstrain(prevButtonRef)
                }
                nextConstrainBlock = block
                composer.updateRememberedValue(block)
            }
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            val nextButtonModifier = with(scope) {
                Modifier.constrainAs(nextButtonRef, nextConstrainBlock as ConstrainScope.() -> Unit)
            }
            // The default mask leaves the text color, back flag and elevation to NavigationButton
            ButtonUiKt.NavigationButton_4cx7hBY(
                buttonText = nextButtonText,
                buttonColor = Color(buttonColor.toULong()),
                buttonTextColor = Color(0UL),
                enableButton = enableButtons,
                modifier = nextButtonModifier,
                isBackButton = false,
                isNextButton = true,
                elevation = null,
                clickAction = nextClickAction,
                composer,
                1572864,
                164
            )
            // This closes the replace group that was opened before the references were created.
            composer.endReplaceGroup()
            if (scope.helpersHashCode != helpersHashcodeBefore) {
                // SideEffect runs the callback only after this composition is applied, and only on
                // passes where the helper hash differed.
                SideEffect(onHelpersChanged, composer, 6)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // skipToGroupEnd keeps the nodes and remembered blocks from the last run.
            composer.skipToGroupEnd()
        }
    }
}
