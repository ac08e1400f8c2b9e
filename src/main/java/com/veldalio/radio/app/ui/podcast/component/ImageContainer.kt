/*
 * Loads a remote image into a rounded box and can lay a centred play button, a text label and a
 * more button over it. The image URL is built by appending height and aspect-ratio query
 * parameters, which the private list extension joins. Coil loads that URL, showing a spinner while
 * loading and a grey fill on failure. A tap anywhere on the box calls onPlayClick with the current
 * playback state.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp

import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

import com.veldalio.radio.app.ui.buttons.CircularPlayButton
import com.veldalio.radio.app.ui.buttons.MoreButton
import com.veldalio.radio.app.ui.ext.nonScaledSp
import com.veldalio.radio.core.models.classes.player.PlaybackState

import timber.log.Timber

@Composable
fun ImageContainer(
    modifier: Modifier = Modifier,
    url: String,
    height: Int = 200,
    aspectRatio: String? = "1x1",
    contentDescription: String?,
    scale: ContentScale = ContentScale.FillHeight,
    label: String? = null,
    progress: Int = 0,
    maxProgress: Int = 100,
    moreTypes: ImageContainerMoreTypes? = null,
    showPlayButton: Boolean = false,
    state: PlaybackState = PlaybackState(),
    moreEnabled: Boolean?,
    onMoreClick: () -> Unit = {},
    onMoreDismiss: () -> Unit = {},
    onPlayClick: (PlaybackState) -> Unit = {},
    onNavigateToPodcast: () -> Unit = {},
    onNavigateToEpisode: () -> Unit = {},
) {
    // A height of zero or less drops its parameter, and a null aspect ratio drops the other.
    // Example: height 200 and "1x1" give "?h=200&ar=1x1", while height 0 and null give "", leaving
    // the URL unchanged.
    val heightParam = if (height > 0) "h=$height" else null
    val aspectRatioParam = if (aspectRatio != null) "ar=$aspectRatio" else null

    val urlParameters =
        listOf(heightParam, aspectRatioParam).consolidateListStringToParameters()

    val context = LocalContext.current
    val imageRequest = ImageRequest.Builder(context)
        .data("$url$urlParameters")
        .build()

    val radius = 10f

    // TopEnd is the default position for children without their own alignment, so the label sits
    // at the top-right corner over the full-width image.
    Box(
        modifier = modifier
            .clickable { onPlayClick(state) },
        contentAlignment = Alignment.TopEnd,
    ) {
        // The loading and error lambdas are composed as content in the image's place rather than
        // as static placeholders.
        SubcomposeAsyncImage(
            model = imageRequest,
            contentDescription = contentDescription,
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape = RoundedCornerShape(radius.dp))
                .semantics(mergeDescendants = false) {
                    role = Role.Image
                    // The fixed test tag lets UI tests find the image node.
                    testTag = "asyncImage"
                },
            loading = {
                CircularProgressIndicator()
            },
            error = {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.LightGray)
                )
            },
            contentScale = scale,
            onError = {
                Timber.i("ImageContainerFailedLoad: ${it.result.throwable}")
            }
        )

        if (showPlayButton) {
            // The play button receives the same onPlayClick callback as the box's clickable, so a
            // tap on either reports the same state.
            CircularPlayButton(
                modifier = Modifier
                    .size(60.dp)
                    .align(Alignment.Center),
                state = state,
                progress = progress,
                max = maxProgress,
                onClick = onPlayClick,
            )
        }

        label?.let {
            // Modifier order matters here: the first padding acts as a margin outside the white
            // rounded background, and the second pads the text inside it.
            Text(
                modifier = Modifier
                    .semantics(mergeDescendants = false) {
                        testTag = "TaggestTag"
                    }
                    .padding(ImageContainerProperties.OUTER_IMAGE_TAG_PADDING)
                    .background(
                        Color.White,
                        RoundedCornerShape(radius.dp)
                    )
                    .padding(ImageContainerProperties.INNER_IMAGE_TAG_PADDING),
                text = label,
                fontSize = 14.nonScaledSp,
                maxLines = 1,
            )
        }

        moreTypes?.let {
            // The more button is pinned top-start, opposite the label, and moreEnabled is passed
            // through as its isDownloaded flag.
            Box(
                modifier = Modifier.align(Alignment.TopStart)
            ) {
                MoreButton(
                    type = moreTypes,
                    isDownloaded = moreEnabled,
                    onNavigateToPodcast = onNavigateToPodcast,
                    onNavigateToEpisode = onNavigateToEpisode,
                )
            }
        }
    }
}

// Joins the non-null entries into a query string ("?a&b").
private fun List<String?>.consolidateListStringToParameters(): String {
    // The first non-null item is prefixed with "?" and later ones with "&", and null entries are
    // skipped. Example: [null, "ar=1x1"] gives "?ar=1x1".
    var parameters = ""
    for (item in this) {
        item?.let {
            parameters += if (parameters.isBlank()) "?$item" else "&$item"
        }
    }
    return parameters
}
