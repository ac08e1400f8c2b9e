/*
 * Renders a tappable contest card: a full-width image, an optional sponsor row from the first
 * entry of the item's sponsors, and the title below. ConstraintLayout stacks these vertically,
 * with the title anchored to the sponsor when one exists and to the image otherwise. Tapping
 * anywhere on the card passes the item's url to onClick.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.core.net.toUri
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.ui.ext.resizeImage
import com.veldalio.radio.core.network.model.Item

@Composable
fun ContestBox(
    item: Item,
    onClick: (String) -> Unit,
) {
    // Density is captured here so the image box's width in dp can be turned into pixels for the
    // image request.
    val density = LocalDensity.current

    // The url is asserted non-null only when the card is tapped, so an item without a url composes
    // fine but throws a NullPointerException on click.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick(item.url!!) }
    ) {
        val (imageRef, textRef, dateRef, titleRef, sponsorRef) = createRefs()
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(imageRef) {
                    top.linkTo(titleRef.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                }
        ) {
            // The request passes the box's measured width in pixels to resizeImage; for example,
            // 360.dp at density 2.0 gives 720 px. aspectRatio 1.77 then makes the image about 407
            // px tall, and FillBounds stretches the picture to that box whatever its own
            // proportions. A null imageUrl yields null data.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(
                        item
                            .imageUrl
                            ?.toUri()
                            ?.resizeImage(width = with(density) { maxWidth.roundToPx() })
                    ).crossfade(true).build(),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.77f),
                contentScale = ContentScale.FillBounds
            )
        }
        // Only the first sponsor is shown; a null or empty list composes no SponsorBox and leaves
        // sponsorRef unplaced.
        item
            .sponsors
            ?.getOrNull(0)
            ?.let { sponsor ->
                SponsorBox(
                    sponsor,
                    modifier = Modifier
                        .padding(
                            start = 20.dp,
                            end = 20.dp,
                            bottom = 0.dp
                        )
                        .constrainAs(sponsorRef) {
                            top.linkTo(imageRef.bottom, 10.dp)
                            start.linkTo(parent.start)
                        }
                )
            }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(textRef) {
                    // This test must match the one that decides whether SponsorBox is composed,
                    // because linking to sponsorRef only makes sense when that box exists.
                    if (item.sponsors?.getOrNull(0) != null) {
                        top.linkTo(sponsorRef.bottom)
                    } else {
                        top.linkTo(imageRef.bottom)
                    }
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(bottom = 20.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            Column {
                // The title is asserted non-null, so an item without a title throws during
                // composition.
                Text(
                    text = item.title!!,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, end = 20.dp, top = 15.dp),
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.body1
                )
            }
        }
    }
}
