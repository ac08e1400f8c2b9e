/*
 * Renders one entry of a home-screen section as either a large featured card or a compact row,
 * chosen by the entry's position. SectionBox picks the layout: index 0 goes to
 * SectionBoxBigPicture, any other index to SectionBoxNormal. Both load the item's image with
 * Coil's AsyncImage and, on tap, hand the item's url to the caller's contentClick. item.url must
 * be non-null whenever an entry can be tapped.
 */
package com.veldalio.radio.app.ui.home.content.components

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.ui.ext.resizeImage
import com.veldalio.radio.core.network.model.Item

@Composable
fun SectionBox(item: Item, index: Int, title: String, contentClick: (String) -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the first entry of a section gets the big layout, which also shows the section
        // title. For example, index 0 gives a big card with the title, while index 3 gives a
        // compact row without it.
        if (index == 0) {
            // The lambda forwards whatever string SectionBoxBigPicture reports, which is always
            // item.url.
            SectionBoxBigPicture(item, title) { contentClick(it) }
        } else {
            // The non-null assertion runs inside the click handler, not during composition, so the
            // url is only required at tap time.
            SectionBoxNormal(item = item) { contentClick(item.url!!) }
        }
    }

}



@Composable
fun SectionBoxNormal(item: Item, onClick: () -> Unit) {
    // The row has a fixed height of 100 dp. The image's width follows from that height through its
    // aspect ratio, and the text area takes the remaining width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .clickable { onClick.invoke() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val context = LocalContext.current

        // The height query is added by plain string concatenation, unlike the big card, which
        // builds its URL through the Uri resize helper.
        AsyncImage(
            model = ImageRequest.Builder(context).data(item.imageUrl + "?h=400")
                .crossfade(true).build(),
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1.77f)
                .padding(end = 20.dp),
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
        )

        ConstraintLayout(
            modifier = Modifier.fillMaxSize()
        ) {
            // The title is held between the top and the divider and stretched to full width, while
            // the divider sits at the bottom, so long titles wrap above the line.
            val (text, divider) = createRefs()
            Text(
                text = item.title.orEmpty(), modifier = Modifier.constrainAs(text) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    bottom.linkTo(divider.top)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                }, style = MaterialTheme.typography.subtitle1
            )
            Divider(
                modifier = Modifier.constrainAs(divider) {
                    start.linkTo(parent.start)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                }
            )
        }
    }
}

@Composable
fun SectionBoxBigPicture(item: Item, title: String, onClick: (String) -> Unit) {
    // Density is read here because BoxWithConstraints gives maxWidth in dp, while resizeImage
    // takes a pixel width.
    val density = LocalDensity.current

    Column(modifier = Modifier
        .clickable { onClick(item.url!!) }
        , verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // Only the first sponsor is shown above the image, and only if the list is present and
        // non-empty.
        item.sponsors?.getOrNull(0)?.let {
            SponsorBox(
                sponsor = it, modifier = Modifier.padding(bottom = 20.dp)
            )
        }
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // For example, a maxWidth of 360.dp at density 3.0 gives a width of 1080 px for
            // resizeImage.
            val width = with(density) { maxWidth.roundToPx() }
            val context = LocalContext.current

            AsyncImage(
                model = ImageRequest.Builder(context).data(item.imageUrl?.let {
                    Uri.parse(
                        it
                    ).resizeImage(width = width)
                }).crossfade(true).build(), modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.77f), contentDescription = null,contentScale = ContentScale.FillBounds
            )

            // The caption is overlaid on the image's bottom edge. Its 10 dp padding is applied
            // before the background, so the tinted area is inset from the image edges.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(all = 10.dp)
                    .background(Color(android.graphics.Color.parseColor("#D9FFFFFF")))
                    .align(Alignment.BottomStart)
            ) {
                // The section title sits above the item title, both centred across the full width.
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.body2
                )
                Text(
                    text = item.title.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.h6
                )
            }
        }
    }
}
