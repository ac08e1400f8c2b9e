package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.ui.ext.resizeImage
import com.veldalio.radio.core.network.model.Item

/**
 * Full-width content box: the image at the layout's width, the first sponsor and the title, with
 * no divider. The whole box is one click target.
 */
@Composable
fun ContentBoxFull(
    item: Item,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val density = LocalDensity.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(bottom = 20.dp)
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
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
        }
        item.sponsors?.getOrNull(0)?.let {
            SponsorBox(
                sponsor = it,
                modifier = Modifier.padding(start = 20.dp, top = 10.dp, end = 20.dp)
            )
        }
        Text(
            text = item.title ?: "",
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 15.dp, end = 20.dp),
            textAlign = TextAlign.Start,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis
        )
    }
}
