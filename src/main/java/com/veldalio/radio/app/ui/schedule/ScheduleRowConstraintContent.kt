/*
 * Lays out one schedule row: a square image on the left, the formatted start time beneath it, an
 * optional "NÅ" label beneath the time, and a bold title over a subtitle to the right of the
 * image. Each child is placed by a local function that returns a constrain block tied to
 * references created fresh on each composition. The helper hash is read first and compared at the
 * end, so onHelpersChanged is scheduled only when this pass changed the helpers.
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.settings.utils.transformDateToHoursMinutes

@Composable
fun ConstraintLayoutScope.ScheduleRowConstraintContent(
    contentTracker: MutableState<Unit>,
    onHelpersChanged: () -> Unit,
    firebaseScheduleData: FirebaseScheduleData
) {
    // Writes the shared tracker on every composition; because the value is always Unit, readers
    // are invalidated only if the state does not treat equal values as unchanged.
    contentTracker.value = Unit
    // Captured before reset() and createRefs(), which can change the hash; reading it later would
    // miss those changes.
    val helpersHashCode = helpersHashCode

    // Clears the previous pass's references so the refs below start clean on every recomposition.
    reset()
    val (
        imageRef,
        timeRef,
        titleRef,
        subtitleRef,
        nowRef
    ) = createRefs()

    // The title is top-aligned with a fixed width of 75% of the parent, centered between the
    // image's end plus 5dp and the parent's end. For example, a 400dp parent with the image ending
    // at 85dp gives a 310dp span and a 300dp title, leaving 5dp on each side.
    fun ConstraintLayoutScope.ScheduleRowTitleConstraints() = { constrainAs: ConstrainScope ->
        with(constrainAs) {
            top.linkTo(parent.top)
            start.linkTo(imageRef.end, 5.dp)
            end.linkTo(parent.end)
            width = Dimension.percent(.75f)
        }
    }

    fun ConstraintLayoutScope.ScheduleRowStartConstraints() = { constrainAs: ConstrainScope ->
        with(constrainAs) {
            top.linkTo(imageRef.bottom, 5.dp)
            centerHorizontallyTo(imageRef)
        }
    }

    fun ConstraintLayoutScope.ScheduleRowNameConstraints() = { constrainAs: ConstrainScope ->
        with(constrainAs) {
            top.linkTo(timeRef.bottom)
            centerHorizontallyTo(timeRef)
        }
    }

    // Uses the title's horizontal rule, but its top is linked to the title's bottom so the
    // subtitle stacks under it.
    fun ConstraintLayoutScope.ScheduleRowSubtitleConstraints() = { constrainAs: ConstrainScope ->
        with(constrainAs) {
            top.linkTo(titleRef.bottom)
            start.linkTo(imageRef.end, 5.dp)
            end.linkTo(parent.end)
            width = Dimension.percent(.75f)
        }
    }

    // Centered vertically in the row, 5dp from the parent's start; the modifier's start padding
    // adds another 5dp inside that.
    fun ConstraintLayoutScope.ScheduleRowImageConstraints() = { constrainAs: ConstrainScope ->
        with(constrainAs) {
            centerVerticallyTo(parent)
            start.linkTo(parent.start, 5.dp)
        }
    }

    val bgImage = ImageRequest.Builder(LocalContext.current)
        .data("${firebaseScheduleData.imageUrl}?h=320&ar=1x1")
        .crossfade(true)
        .build()

    // A null contentDescription leaves the image out of accessibility, aspectRatio keeps it
    // square, and Fit scales without cropping.
    SubcomposeAsyncImage(
        model = bgImage,
        contentDescription = null,
        modifier = Modifier
            .constrainAs(
                ref = imageRef,
                constrainBlock = ScheduleRowImageConstraints()
            )
            .padding(start = 5.dp)
            .aspectRatio(1f),
        contentScale = ContentScale.Fit
    )

    val date = transformDateToHoursMinutes(firebaseScheduleData.startDate)
    Text(
        text = date,
        modifier = Modifier
            .constrainAs(
                ref = timeRef,
                constrainBlock = ScheduleRowStartConstraints()
            ),
        fontSize = 12.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
    // The label is composed only when current is non-null; otherwise nowRef is created but never
    // attached.
    if(firebaseScheduleData.current != null) {
        Text(
            text = "NÅ",
            modifier = Modifier
                .constrainAs(
                    ref = nowRef,
                    constrainBlock = ScheduleRowNameConstraints()
                ),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
    Text(
        text = firebaseScheduleData.title,
        modifier = Modifier
            .constrainAs(
                titleRef,
                ScheduleRowTitleConstraints()
            ),
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
    Text(
        text = firebaseScheduleData.subtitle,
        modifier = Modifier
            .constrainAs(
                ref = subtitleRef,
                constrainBlock = ScheduleRowSubtitleConstraints()
            ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )

    // The SideEffect runs onHelpersChanged after this composition commits, and only if the hash
    // differs from the value captured at the start.
    if (helpersHashCode != this.helpersHashCode) {
        SideEffect(effect = onHelpersChanged)
    }
}
