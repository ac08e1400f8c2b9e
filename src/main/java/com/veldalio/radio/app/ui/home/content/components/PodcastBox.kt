/*
 * Shows an Item as a tappable column with a square cover image on top and its bold title below.
 * The image is loaded asynchronously through Coil from the item's imageUrl, and taps anywhere in
 * the column go to onClick.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.veldalio.radio.core.network.model.Item

@Composable
fun PodcastBox(item: Item, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier.clickable(onClick = {
            onClick()
        }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ImageRequest.Builder needs an Android context, which is read from the current
        // composition.
        val context = LocalContext.current
        // The requested URL is imageUrl with the fixed query h=320&ar=1x1 added. The image fills
        // the column width, and aspectRatio(1F) keeps it square, crossfading in as it loads. A
        // null contentDescription marks it as decorative.
        AsyncImage(model = ImageRequest.Builder(context)
            .data(item.imageUrl + "?h=320&ar=1x1")
            .crossfade(true)
            .build(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1F))

        // A null title is shown as an empty string.
        Text(text = item.title ?: "",
            style = MaterialTheme.typography.body1,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2)
    }
}
