/*
 * Renders one tappable card for a network Item: a wide banner image, an optional circular overlay
 * badge in its top-left corner, an optional first sponsor, a title of up to two lines, and an
 * optional bottom divider. A ConstraintLayout pins the image to the top, links the title box under
 * the image's bottom and anchors the divider to the parent's bottom. A tap passes the item's url
 * to the caller's onClick.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.net.toUri
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.ui.ext.resizeImage
import com.veldalio.radio.core.network.model.Item

@Composable
fun ContentBox(
    item: Item,
    modifier: Modifier = Modifier,
    dividerVisible: Boolean = true,
    onClick: (url: String) -> Unit,
) {
    // Density is read here so that the dp width measured inside BoxWithConstraints can be turned
    // into pixels for the image request.
    val density = LocalDensity.current
    // The padding comes before clickable in the chain, so the 20dp bottom strip lies outside the
    // area that receives taps.
    val paddedModifier = modifier
        .padding(
            bottom = 20.dp
        )
    ConstraintLayout(
        modifier = paddedModifier
            .clickable {
                // The url is asserted non-null only when the tap happens, so any Item shown here
                // is expected to carry a url.
                onClick(item.url!!)
            }
    ) {

        // The title is linked to image.bottom, so its position follows the image's measured height
        // rather than a fixed offset.
        val (
            image,
            title,
            divider
        ) = createRefs()

        // maxWidth in pixels is passed to resizeImage so the requested picture matches the
        // displayed width. For example, at 360dp and density 3 that is 1080 px, and the 1.77 ratio
        // makes the box about 203dp tall. FillBounds stretches the image to fill that box. The
        // overlay Card takes 15% of the width, and its inner image is inset by 17% of the Card's
        // own width, so it scales with the card.
        BoxWithConstraints(
            content = {
                val width = with(density) { maxWidth.roundToPx() }
                val context = LocalContext.current
                AsyncImage(
                    ImageRequest.Builder(context)
                        .data(item.imageUrl?.toUri()?.resizeImage(width = width))
                        .crossfade(true)
                        .build(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(ratio = 1.77f),
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds
                )
                item.overlayImage?.let { overlayImage ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth(fraction = .15f)
                            .padding(start = 10.dp, top = 10.dp),
                        shape = CircleShape,
                        content = {
                            BoxWithConstraints(
                                content = {
                                    val context = LocalContext.current
                                    AsyncImage(
                                        ImageRequest.Builder(context)
                                            .data(data = "${overlayImage.url}?w=400")
                                            .crossfade(true)
                                            .build(),
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .aspectRatio(ratio = 1f)
                                            .padding(all = this.maxWidth * .17f), //17% padding
                                        contentDescription = null
                                    )
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    )
                }
            },
            modifier = Modifier
                .constrainAs(
                    ref = image,
                    constrainBlock = {
                        top.linkTo(anchor = parent.top)
                        start.linkTo(anchor = parent.start)
                        end.linkTo(anchor = parent.end)
                    }
                )
        )
        // The bottom padding here keeps a 20dp gap between the title text and the divider, which
        // is anchored to the parent's bottom.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(
                    ref = title,
                    constrainBlock = {
                        top.linkTo(anchor = image.bottom)
                        start.linkTo(anchor = parent.start)
                        end.linkTo(anchor = parent.end)
                    }
                )
                .padding(bottom = 20.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            // The Column places the optional sponsor above the title, and both share 20dp side
            // insets.
            Column {
                // Only the first sponsor is shown. getOrNull returns null for an empty list, so in
                // that case nothing is drawn.
                item.sponsors?.getOrNull(0)?.let {
                    SponsorBox(
                        sponsor = it,
                        modifier = Modifier
                            .padding(
                                start = 20.dp,
                                top = 10.dp,
                                end = 20.dp
                            )
                    )
                }
                // The title is asserted non-null. At most two lines are drawn, and longer text is
                // cut off with an ellipsis.
                Text(
                    text = item.title!!,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = 20.dp,
                            top = 15.dp,
                            end = 20.dp
                        ),
                    textAlign = TextAlign.Start,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // When dividerVisible is false, no divider is composed and no space is reserved for it.
        if (dividerVisible) {
            HorizontalDivider(
                modifier = Modifier
                    .constrainAs(
                        ref = divider,
                        constrainBlock = {
                            start.linkTo(anchor = parent.start)
                            end.linkTo(anchor = parent.end)
                            bottom.linkTo(anchor = parent.bottom)
                        }
                    )
            )
        }
    }
}
