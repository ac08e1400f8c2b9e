/*
 * Renders one bulletin item as a card: a full-width image sized to the measured width, a play
 * button on the left, and the title, subtitle and published date to the right of a thin vertical
 * divider, with a horizontal divider closing the card. BulletinBox places every child in a
 * ConstraintLayout. The date and duration sit under a barrier formed by the play box and the
 * subtitle, so they always start below whichever of the two is lower. BulletinPlayBox wraps
 * ContentPlayButton in a padded column and forwards the color, playback flags and click unchanged.
 */
package com.veldalio.radio.app.ui.home.content.components

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.ui.ext.resizeImage
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Item
import com.veldalio.radio.settings.utils.convertPublishedDateToRightFormat
import com.veldalio.radio.settings.utils.transformDurationToMinutesSeconds

@Composable
fun BulletinBox(
    item: Item,
    color: Color,
    playing: Boolean,
    playingState: PlaybackState,
    soundClipClick: () -> Unit
) {

    // Density is read here so the Dp width measured inside BoxWithConstraints can be turned into
    // pixels for the image resize.
    val density = LocalDensity.current

    ConstraintLayout {
        // There is one reference per child, and each constrainAs below uses a distinct one. A
        // reference can be linked before its composable appears, as title does with divider1.
        val (image, titleBox, date, subtitle, title, divider1, duration, divider3) = createRefs()

        // BOX IMAGE
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(image) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
        ) {
            // Example: a 360dp maxWidth at density 3 gives 1080px, so resizeImage asks for an
            // image that matches the card width.
            val widthPx = with(density) { maxWidth.roundToPx() }
            val context = LocalContext.current
            // A null imageUrl skips parsing and resizing, which leaves the request's data null.
            val resizedImageUri = item.imageUrl?.let { Uri.parse(it) }?.let { it.resizeImage(width = widthPx) }
            // The 1.77 ratio is close to 16:9. FillBounds stretches the picture to that box
            // whatever its own ratio, and the 15dp bottom padding spaces it from the row below.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(resizedImageUri)
                    .crossfade(enable = true)
                    .build(),
                contentScale = ContentScale.FillBounds,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.77f)
                    .padding(bottom = 15.dp)
            )
        }

        // BOX PLAY
        BulletinPlayBox(
            modifier = Modifier
                .constrainAs(titleBox) {
                    start.linkTo(parent.start)
                    top.linkTo(image.bottom)
                },
            color = color,
            playing = playing,
            playingState = playingState,
            onClick = { soundClipClick() }
        )

        // The barrier is the bottom of the lower of the play box and the subtitle, plus 10dp. This
        // keeps the date and duration from overlapping either one.
        val barrier = createBottomBarrier(titleBox, subtitle, margin = 10.dp)

        // TITLE
        Text(
            text = item.title.orEmpty(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier
                .constrainAs(title) {
                    top.linkTo(image.bottom)
                    // The title starts 10dp past the vertical divider. With fillToConstraints and
                    // an ellipsis, it keeps to one line within the width that is left.
                    start.linkTo(divider1.end, margin = 10.dp)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                },
            style = MaterialTheme.typography.h5
        )

        // SUBTITLE
        Text(
            item.subtitle.orEmpty(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier
                .constrainAs(subtitle) {
                    top.linkTo(title.bottom)
                    start.linkTo(divider1.end, margin = 10.dp)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                },
            style = MaterialTheme.typography.h6
        )

        // PUBLISHED DATE
        Text(
            text = "Publisert: ${
                item.publishDateFriendly ?: convertPublishedDateToRightFormat(
                    item.publishDate.orEmpty()
                ).orEmpty()
            }",
            modifier = Modifier
                .constrainAs(date) {
                    // The date uses publishDateFriendly if present, otherwise it formats
                    // publishDate. If both are missing, the label reads only "Publisert: ".
                    top.linkTo(barrier)
                    start.linkTo(divider1.end, margin = 10.dp)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                },
        )

        // DURATION
        Text(
            text = transformDurationToMinutesSeconds(item.audio!![0].duration!!),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .constrainAs(duration) {
                    // Linking both sides to the play box centers the first audio entry's duration
                    // under the button.
                    top.linkTo(barrier)
                    start.linkTo(titleBox.start)
                    end.linkTo(titleBox.end)
                },
        )

        // DIVIDER LOWER
        Divider(
            modifier = Modifier
                .constrainAs(divider3) {
                    // This full-width divider sits 40dp below the date and marks the end of the
                    // card.
                    top.linkTo(date.bottom, margin = 40.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
        )

        // DIVIDER BUTTON
        Divider(
            modifier = Modifier
                .width(2.dp)
                .constrainAs(divider1) {
                    // This 2dp vertical line stretches from the image bottom to the date bottom.
                    // It starts at the play box's end, so the text columns are positioned from it.
                    top.linkTo(image.bottom)
                    start.linkTo(titleBox.end)
                    bottom.linkTo(date.bottom)
                    height = Dimension.fillToConstraints
                }
        )
    }
}

// BOX PLAY
@Composable
fun BulletinPlayBox(
    modifier: Modifier = Modifier,
    color: Color,
    playing: Boolean,
    playingState: PlaybackState,
    onClick: () -> Unit
) {
    // The 10dp start and end padding sets the gap between the button and the vertical divider,
    // since that divider links to this box's end.
    Column(
        modifier = modifier.padding(start = 10.dp, end = 10.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The button is a fixed 60dp with a 40dp icon, and the click is forwarded to the caller's
        // onClick.
        ContentPlayButton(
            color = color,
            size = 60.dp,
            iconSize = 40.dp,
            playing = playing,
            playingState = playingState,
            onClick = { onClick() }
        )
    }
}
