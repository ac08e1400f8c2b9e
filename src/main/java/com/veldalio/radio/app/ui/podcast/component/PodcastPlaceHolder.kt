/*
 * Draws a clickable placeholder tile for podcast lists: a rounded square holding an icon chosen by
 * the placeholder type, with centred text below. episodeBoxCalculation(boxSize, episodeCount) sets
 * the tile width and, halved, the icon size, so the tile and its icon scale together. The caller
 * supplies the text and the click action.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.ArrowCircleRight
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PodcastPlaceHolder(type: PodcastPlaceHolderType, boxSize: Dp, episodeCount:Int, message:String = "", onClick: () -> Unit = {}){

    // This when is an expression over an enum, so it must cover every PodcastPlaceHolderType, and
    // a new enum constant will not compile until it gets an icon here.
    val icon = when (type) {
        PodcastPlaceHolderType.FOLLOW -> Icons.Default.FavoriteBorder
        PodcastPlaceHolderType.LISTENING -> Icons.Filled.Headphones
        PodcastPlaceHolderType.DOWNLOADED -> Icons.Default.Download
        PodcastPlaceHolderType.SHOW_MORE -> Icons.Default.ArrowCircleRight
        PodcastPlaceHolderType.ADD -> Icons.Default.AddCircle
        PodcastPlaceHolderType.EXPLORING -> Icons.Default.Error
        PodcastPlaceHolderType.NEW -> Icons.Default.NewReleases
    }
    // Only SHOW_MORE gets a black icon, and every other type uses the shared icon colour.
    val iconColor = when (type) {
        PodcastPlaceHolderType.SHOW_MORE -> Color.Black
        else -> PodcastEpisodeSectionConstants.COLOR_GREYED_ICON
    }
    // clickable is on the whole column, so a tap on either the square or the text calls onClick.
    // With the default lambda, a tap does nothing.
    Column(
        Modifier
            .width(episodeBoxCalculation(boxSize, episodeCount))
            .clickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // fillMaxWidth with aspectRatio(1f) makes the box a square whose side equals the column
        // width.
        Box(
            Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .background(
                PodcastEpisodeSectionConstants.COLOR_GREYED_BACKGROUND,
                RoundedCornerShape(10.dp)
            ),
            contentAlignment = Alignment.Center
        ) {
            // The icon is half the column width, so if episodeBoxCalculation returns 100.dp, the
            // square is 100 by 100 and the centred icon is 50 by 50.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .size(episodeBoxCalculation(boxSize, episodeCount) / 2),
                tint = iconColor
            )
        }
        Text(
            message,
            Modifier.fillMaxWidth(),
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }
}

