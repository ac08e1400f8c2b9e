/*
 * Renders one row for an audio item: a cover image on the left, with the item title, the first
 * audio entry's title, a play button and a formatted duration arranged to its right inside a
 * 160dp-tall ConstraintLayout, followed by a 5dp gap. Tapping anywhere on the row or on the play
 * button calls the same onClick. The playbackState and playing values are not read here; they go
 * straight to ContentPlayButton.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Item
import com.veldalio.radio.settings.utils.transformDurationToMinutes

@Composable
fun AudioBox(
    item: Item,
    color: Color,
    playbackState: PlaybackState,
    playing: Boolean,
    onClick : () -> Unit,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The padding comes after height, so 20dp of the fixed 160dp is taken by vertical padding
        // and the children lay out in the remaining 140dp.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .padding(top = 10.dp,bottom = 10.dp)
                .clickable(onClick = { onClick() }),

            ) {
            val (imageRef, titleRef, audioTitleRef, playRef, durationRef) = createRefs()

                // The image is pinned to the parent's top and bottom, and aspectRatio(1f) keeps it
                // square, so its width follows its height.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(item.imageUrl + "?h=120&ar=1x1")
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.constrainAs(imageRef) {
                        start.linkTo(parent.start)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    }
                        .aspectRatio(1f)
                    , contentScale = ContentScale.FillHeight
                )

                // title is force-unwrapped, so a null title throws while composing.
                // fillToConstraints stretches the text between the image's end plus 10dp and the
                // parent's end, so text wraps within that width and is cut off after two lines.
                Text(
                    text = item.title!!,
                    modifier = Modifier.constrainAs(titleRef) {
                        start.linkTo(imageRef.end, margin = 10.dp)
                        top.linkTo(parent.top)
                        end.linkTo(parent.end)
                        width = Dimension.fillToConstraints
                    }, fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyLarge
                )

                // The audio list must be non-null and non-empty, and its first entry must have a
                // title. Otherwise this line throws.
                val audio = item.audio!!.get(0).title!!

                Text(
                    text = audio,
                    modifier = Modifier.constrainAs(audioTitleRef) {
                        start.linkTo(imageRef.end, margin = 10.dp)
                        top.linkTo(titleRef.bottom)
                        end.linkTo(parent.end)
                        width = Dimension.fillToConstraints
                    }, overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyMedium
                )

                 // The play button shares the left edge used by both texts and sits on the bottom
                 // edge, opposite the duration.
                 ContentPlayButton(
                    color = color,
                    size = 40.dp,
                    iconSize = 48.dp,
                    modifier = Modifier
                        .constrainAs(playRef) {
                            start.linkTo(imageRef.end, margin = 10.dp)
                            bottom.linkTo(parent.bottom)
                        },
                    playing = playing,
                    onClick = { onClick() },
                    playingState = playbackState
                )


                // Unlike the title lookup above, a missing list, entry or duration falls back to 0
                // here.
                val duration = item.audio?.getOrNull(0)?.duration ?: 0


                val transformedDuration = transformDurationToMinutes(duration)
                // The duration is anchored to the bottom-right corner, on the same bottom edge as
                // the play button.
                Text(
                    text = transformedDuration,
                    modifier = Modifier.constrainAs(durationRef){
                        bottom.linkTo(parent.bottom)
                        end.linkTo(parent.end)

                    },
                    color = Color(android.graphics.Color.parseColor("#c6c6c6"))
                )

            }
            Spacer(modifier = Modifier.height(5.dp))

        }
    }
