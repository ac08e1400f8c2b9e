/*
 * Composable content body for a ConstraintLayout that shows a station image with a round icon card
 * over its end edge. Each run resets the layout scope, creates two references, attaches a
 * constraint block to each through constrainAs, and then composes the image and the card. The
 * constraint blocks are kept in the composer's remembered slots. The image block is stored once,
 * and the card block is rebuilt only when the image reference changes. After composition, a
 * SideEffect built from RadioImageIconConstraintLayoutSideEffect takes a snapshot of the scope's
 * constraints. It writes that snapshot into the shared start and end states, or sends it on the
 * channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package com.veldalio.radio.app.ui.radio

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

import kotlinx.coroutines.channels.Channel

// Station image with the channel icon card placed over its end edge.
class RadioImageIconConstraintLayout(
    val contentTracker: MutableState<Unit>,
    val compositionSource: Ref<CompositionSource>,
    val scope: ConstraintLayoutScope,
    val channel: Channel<RawConstraintSet>,
    val start: MutableState<RawConstraintSet?>,
    val end: MutableState<RawConstraintSet?>,
    val imageUrl: String,
    val icon: String,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        sourceInformation(composer, "C381@17480L14,383@17562L681,383@17551L692:ConstraintLayout.kt#fysre8")
        // The low two flag bits equal to 2 mean no input changed; if the composer also allows
        // skipping, the whole group is skipped and the last output stays.
        if ((flags and 0x3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -74958949,
                flags,
                -1,
                "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)"
            )
        }
        contentTracker.value = Unit
        // Only an Unknown source is changed to Content; any other value already in the ref is left
        // as it is.
        if (compositionSource.value === CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears what the previous pass put into the scope, so the references and constraints
        // below are built fresh on every run.
        scope.reset()
        composer.startReplaceGroup(-823470913)
        // Of the two references created together, the first goes to the icon card and the second
        // to the image.
        val references = scope.createRefs()
        val iconRef = references.component1()
        val imageRef = references.component2()
        sourceInformationMarkerStart(composer, 2023513938, "CC(<get-current>):CompositionLocal.kt#9igjgp")
        val context = composer.consume(LocalContext)
        sourceInformationMarkerEnd(composer)
        // The query string is cut off and a fixed one is put in its place, for example a/b.png?v=2
        // becomes a/b.png?h=320&ar=1x1; a URL with no query just gets the new one.
        val request = ImageRequest.Builder(context)
            .data("${imageUrl.substringBefore("?")}?h=320&ar=1x1")
            .crossfade(true)
            .build()
        composer.startReplaceGroup(2051656432)
        // The image block has no inputs and is a single object, so it is stored on the first pass
        // and read back on every later one.
        var imageConstraints = composer.rememberedValue()
        if (imageConstraints === Composer.Empty) {
            imageConstraints = RadioImageIconImageConstraints
            composer.updateRememberedValue(imageConstraints)
        }
        composer.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        val imageModifier = with(scope) {
            // The cast works because a Function1 of ConstrainScope and a ConstrainScope receiver
            // lambda are the same type.
            Modifier.constrainAs(imageRef, imageConstraints as ConstrainScope.() -> Unit)
        }
        // padding comes before aspectRatio in the chain, so the 5 dp start inset lies outside the
        // square image area.
        SubcomposeAsyncImage(
            request,
            null,
            imageModifier.padding(start = 5.dp)
                .aspectRatio(1f),
            `ComposableSingletons$RadioUiKt`.`lambda-2`,
            contentScale = ContentScale.Fit
        )
        // The card block captures imageRef, so a changed reference forces a new block; otherwise
        // the cached block is reused.
        val imageRefChanged = composer.changed(imageRef)
        composer.startReplaceGroup(2051685075)
        var cardConstraints = composer.rememberedValue()
        if (imageRefChanged || cardConstraints === Composer.Empty) {
            cardConstraints = RadioImageIconCardConstraints(imageRef)
            composer.updateRememberedValue(cardConstraints)
        }
        composer.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        val cardModifier = with(scope) {
            Modifier.constrainAs(iconRef, cardConstraints as ConstrainScope.() -> Unit)
        }
        @Suppress("UNCHECKED_CAST")
        Card(
            shape = RoundedCornerShape(50),
            modifier = cardModifier
                .padding(bottom = 5.dp),
            elevation = 2.dp,
            contentColor = Color.White,
            content = rememberComposableLambda(-511395349, true, RadioImageIconContent(icon)) as @Composable () -> Unit
        )
        // Closes the replace group opened before the references were created.
        composer.endReplaceGroup()
        sourceInformationMarkerStart(composer, -1730039667, "CC(remember):ConstraintLayout.kt#9igjgp")
        // The side effect is rebuilt only when the scope or channel instance differs; start and
        // end are not keys, so a cached side effect keeps the states it was built with.
        val changed = composer.changedInstance(scope) or composer.changedInstance(channel)
        var rememberedValue = composer.rememberedValue()
        if (changed || rememberedValue === Composer.Empty) {
            rememberedValue = RadioImageIconConstraintLayoutSideEffect(
                scope,
                start,
                end,
                channel
            )
            composer.updateRememberedValue(rememberedValue)
        }
        sourceInformationMarkerEnd(composer)
        @Suppress("UNCHECKED_CAST")
        SideEffect(rememberedValue as () -> Unit)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
