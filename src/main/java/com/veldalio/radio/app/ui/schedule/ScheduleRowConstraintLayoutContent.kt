/*
 * Composes the children of one schedule row inside a ConstraintLayout scope: a square image on the
 * left, then the start time, an optional bold marker, the title and the subtitle, each placed
 * relative to the image or the parent. The Suppress annotation lets the code reach internal
 * members of the constraintlayout compose library. Each call to invoke first writes the content
 * tracker, then clears and rebuilds the scope's references, so measuring always sees constraints
 * from the latest composition. After a successful composition, a SideEffect wraps the scope in a
 * new constraint set. The first set fills both the start and end states, and later sets go into
 * the channel for whoever animates between them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.schedule

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.settings.utils.transformDateToHoursMinutes

import kotlinx.coroutines.channels.Channel

/**
 * The tracker and composition source are written here. The two constraint-set states and the
 * channel only receive sets built after composition, and firebaseScheduleData supplies every
 * displayed value.
 */
internal class ScheduleRowConstraintLayoutContent(
    private val contentTracker:MutableState<Unit>,
    private val compositionSource:Ref<CompositionSource>,
    private val scope:ConstraintLayoutScope,
    private val channel:Channel<ConstraintSet>,
    private val startConstraintSet:MutableState<ConstraintSet?>,
    private val endConstraintSet:MutableState<ConstraintSet?>,
    private val firebaseScheduleData:FirebaseScheduleData
) {

    @Composable
    operator fun invoke() {
        // Writing the tracker makes the measure policy re-read the content in the same pass.
        contentTracker.value = Unit
        // Only a pass that finds the source still Unknown marks it as Content, so a value already
        // set elsewhere is left untouched.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Resetting before createRefs rebuilds the scope's helper state on every pass, so
        // constraints from an earlier composition do not mix with these.
        scope.reset()
        with(scope) {
            // All five refs are created even when the marker below is skipped, in which case
            // nowRef stays unconstrained.
            val (imageRef, startDateRef, titleRef, subtitleRef, nowRef) = createRefs()
            val context = LocalContext.current
            SubcomposeAsyncImage(
                model = ImageRequest.Builder(context).data(firebaseScheduleData.imageUrl + "?h=320&ar=1x1").crossfade(true).build(),
                contentDescription = null,
                modifier = Modifier.constrainAs(imageRef) {
                    // Pinning the image to the parent's top and bottom sets its height from the
                    // row, and aspectRatio(1f) after the 5dp start padding keeps it square.
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }.padding(start = 5.dp).aspectRatio(1f),
                contentScale = ContentScale.Fit
            )
            // The start time sits on the row's top edge just right of the image, formatted by
            // transformDateToHoursMinutes.
            Text(
                text = transformDateToHoursMinutes(firebaseScheduleData.startDate),
                modifier = Modifier.constrainAs(startDateRef) {
                    start.linkTo(imageRef.end)
                    top.linkTo(parent.top)
                },
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The marker is composed only when current is non-null, and it shares the time's top
            // line to its right.
            if (firebaseScheduleData.current != null) {
                Text(
                    text = "N\u00c5",
                    modifier = Modifier.constrainAs(nowRef) {
                        start.linkTo(startDateRef.end)
                        top.linkTo(startDateRef.top)
                    },
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // The title is centred on the image's vertical middle, so the subtitle linked to its
            // bottom falls in the lower half of the row.
            Text(
                text = firebaseScheduleData.title,
                modifier = Modifier.constrainAs(titleRef) {
                    start.linkTo(imageRef.end)
                    centerVerticallyTo(imageRef)
                },
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = firebaseScheduleData.subtitle,
                modifier = Modifier.constrainAs(subtitleRef) {
                    start.linkTo(imageRef.end)
                    top.linkTo(titleRef.bottom)
                },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        SideEffect {
            // Hands the newly composed constraints over to the change animation.
            val newConstraintSet = ConstraintSetForInlineDsl(scope)
            // If either state is still null, both get the same set, so the first layout has
            // nothing to animate.
            if (startConstraintSet.value == null || endConstraintSet.value == null) {
                startConstraintSet.value = newConstraintSet
                endConstraintSet.value = newConstraintSet
            } else {
                // trySend does not suspend, and its result is ignored, so a set the channel cannot
                // accept right away is not retried.
                channel.trySend(newConstraintSet)
            }
        }
    }
}
