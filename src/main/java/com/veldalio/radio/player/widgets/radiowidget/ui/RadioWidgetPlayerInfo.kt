/*
 * Draws one row of a Glance app widget for a radio channel: channel artwork or an empty 40dp
 * placeholder, then a title and subtitle column that takes the spare width, then on the right
 * either a tinted app icon or a play button. Nothing is drawn inside the row unless the channel
 * list is non-empty and radioMediaId holds "radio" plus a second dash-separated part that parses
 * as an integer. The artwork, icon and both texts each get the intent through
 * provideGlaceModifier. The play button shows the caller's playback flags only for the channel
 * that was last played, and shows every other channel as idle.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.player.R
import com.veldalio.radio.player.widgets.provideGlaceModifier
import com.veldalio.radio.player.widgets.podcastwidget.ui.cornerRadiusCompat

/**
 * blackText picks black over white for both texts and the icon tint, and playbackState 1 is the
 * value also used below for a channel that is not the last played one.
 */
@Composable
fun RadioWidgetPlayerInfo(
    modifier: GlanceModifier = GlanceModifier,
    title: String,
    subtitle: String,
    listWithChannels: List<RadioChannelItem>,
    radioMediaId: String?,
    lastPlayedMediaId: String?,
    imageBitmap: Bitmap?,
    intent: Intent?,
    blackText: Boolean,
    playButtonEnabled: Boolean = false,
    playWhenReady: Boolean = false,
    playbackState: Int = 1
) {
    Row(
        modifier = modifier, verticalAlignment = Alignment.CenterVertically
    ) {

        // Only the list's emptiness is read here, never its items, so an empty list leaves the Row
        // with no children.
        if (listWithChannels.isNotEmpty()) {

            // A null radioMediaId draws nothing, and inside this block the id is known to be
            // non-null.
            radioMediaId?.let { mediaIdString ->
                if (mediaIdString.contains("radio")) {

                    // For "radio-12" the split gives ["radio", "12"], parts[1] parses to 12, and
                    // the row is drawn. "radio" alone gives one part, and "radio-abc" fails
                    // toIntOrNull, so both draw nothing. "radio-12-x" still passes, because only
                    // parts[1] is checked.
                    val parts = mediaIdString.split("-")
                    if (parts.size > 1) {
                        parts[1].toIntOrNull()?.let {

                            if (imageBitmap != null) {
                                Box(modifier = GlanceModifier) {
                                    Image(
                                        provider = ImageProvider(bitmap = imageBitmap),
                                        contentDescription = "radio channel",
                                        modifier = GlanceModifier.height(40.dp).width(40.dp)
                                            .provideGlaceModifier(intent).cornerRadiusCompat(10, -1, 0.5f),
                                        contentScale = ContentScale.Fit
                                    )
                                }
                            } else {
                                // The placeholder keeps the same 40dp footprint as the artwork, so
                                // the text column starts at the same place whether or not a bitmap
                                // is loaded, and unlike the artwork it is not given the intent.
                                Box(
                                    modifier = GlanceModifier.size(40.dp).cornerRadiusCompat(10, -1, 1.0f)
                                ) {}
                            }

                            Spacer(modifier = GlanceModifier.width(10.dp))

                            // defaultWeight makes this column take all width left between the
                            // image and the trailing column, and maxLines = 1 on each text keeps
                            // long names to a single line.
                            Column(
                                modifier = GlanceModifier.fillMaxHeight().defaultWeight(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = title,
                                    style = TextStyle(
                                        color = if (blackText) ColorProvider(Color.Black) else ColorProvider(Color.White),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium
                                    ),
                                    modifier = GlanceModifier.fillMaxWidth().provideGlaceModifier(intent),
                                    maxLines = 1
                                )

                                Spacer(modifier = GlanceModifier.height(2.dp))

                                Text(
                                    text = subtitle,
                                    style = TextStyle(
                                        color = if (blackText) ColorProvider(Color.Black) else ColorProvider(Color.White),
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.Normal
                                    ),
                                    modifier = GlanceModifier.fillMaxWidth().provideGlaceModifier(intent),
                                    maxLines = 1
                                )
                            }

                            Column(
                                modifier = GlanceModifier.fillMaxHeight().padding(
                                    start = 10.dp
                                ),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {

                                // playButtonEnabled defaults to false, so callers that pass only
                                // the required arguments get the tinted app icon instead of a play
                                // button.
                                if (!playButtonEnabled) {
                                    Image(
                                        provider = ImageProvider(R.drawable.ic_notificationicon_white),
                                        contentDescription = "app icon",
                                        modifier = GlanceModifier.size(24.dp).provideGlaceModifier(intent),
                                        colorFilter = ColorFilter.tint(ColorProvider(if (blackText) Color.Black else Color.White))
                                    )
                                } else {
                                    // The rounded coloured box wraps whichever play button variant
                                    // is chosen below, so the background looks the same in both
                                    // cases.
                                    Box(
                                        modifier = GlanceModifier
                                            .background(Color(0xFF770D55))
                                            .cornerRadius(10.dp)
                                    ) {
                                        // radioMediaId is non-null here, so a null
                                        // lastPlayedMediaId never matches and falls to the idle
                                        // branch. For example, with lastPlayedMediaId "radio-3"
                                        // and radioMediaId "radio-12", this channel gets
                                        // playWhenReady false and playbackState 1 even if
                                        // "radio-3" is playing.
                                        if (lastPlayedMediaId == radioMediaId) {
                                            RadioWidgetPlayButton(
                                                blackText = blackText,
                                                playWhenReady = playWhenReady,
                                                playbackState = playbackState,
                                                mediaId = radioMediaId
                                            )
                                        } else {
                                            // Another channel is playing: show this one as idle
                                            RadioWidgetPlayButton(
                                                blackText = blackText,
                                                playWhenReady = false,
                                                playbackState = 1,
                                                mediaId = radioMediaId
                                            )
                                        }
                                    }

                                }


                            }

                        }

                    }

                }
            }


        }
    }
}
