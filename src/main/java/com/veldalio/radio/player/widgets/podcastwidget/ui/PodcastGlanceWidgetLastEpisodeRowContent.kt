/*
 * Renders one episode row of the podcast widget: a 53 dp artwork image, a text column with time,
 * title and subtitle, and a 48 dp control at the end of the row. The artwork and every text line
 * start StartActivityAction with podcastId under the same episode id key, while the control sends
 * UpdateAction with either a pause action or a play action plus this row's media id. Which control
 * appears depends first on whether episodeMediaId equals currentMediaId and then on shouldPlay and
 * playWhenReady. All inputs come through the constructor, so the row keeps no state and changes
 * only when a new instance is built.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import com.veldalio.radio.player.R
import com.veldalio.radio.player.widgets.StartActivityAction
import com.veldalio.radio.player.widgets.radiowidget.actions.UpdateAction

/**
 * currentMediaId, shouldPlay and playWhenReady are nullable, so a row can be drawn before any
 * playback state exists; a null currentMediaId never equals the non-null episodeMediaId, so such a
 * row gets the play control.
 */
class PodcastGlanceWidgetLastEpisodeRowContent(
    private val episodeMediaId: String,
    private val currentMediaId: String?,
    private val shouldPlay: Int?,
    private val playWhenReady: Boolean?,
    private val colorText: Color,
    private val imageUrl: String?,
    private val podcastId: String,
    private val timeDescription: String,
    private val title: String,
    private val subtitle: String,
) {
    /**
     * This is a member extension on RowScope, so a caller needs both an instance of this class and
     * a RowScope receiver, for example with(row) { invoke() } inside a Row.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Filling the row height and centring the content keeps the artwork vertically centred
        // whatever height the row has.
        Box(
            modifier = GlanceModifier.fillMaxHeight(),
            contentAlignment = Alignment.Center,
        ) {
            // A null imageUrl is passed on as an empty string instead of skipping the image, so
            // the 53 dp artwork slot is always laid out; ContentScale.Fit keeps the whole picture
            // inside that slot.
            Image(
                provider = getImageProvider((imageUrl ?: "")),
                contentDescription = null,
                modifier = GlanceModifier.size(53.dp).cornerRadiusCompat(10, -1, 0.5f).clickable(
                    actionRunCallback<StartActivityAction>(
                        actionParametersOf(
                            ActionParameters.Key<String>("com.veldalio.radio.player.widgets.CommonGlanceWidget.episode.id.key") to podcastId
                        )
                    )
                ), contentScale = ContentScale.Fit
            )
        }
        // Fixed 8 dp gap between the artwork and the text column.
        Spacer(GlanceModifier.width(8.dp))
        // The three text lines have fixed heights of 15, 20 and 18 dp, which add up to 53 dp, the
        // same size as the artwork.
        Column(
            modifier = GlanceModifier.fillMaxHeight().defaultWeight(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each text line repeats the artwork's click action, so a tap anywhere except the
            // control opens the activity for podcastId; maxLines = 1 together with the fixed
            // heights truncates long text instead of making the row taller.
            Text(
                text = timeDescription,
                modifier = GlanceModifier.fillMaxWidth().height(15.dp).clickable(
                    actionRunCallback<StartActivityAction>(
                        actionParametersOf(
                            ActionParameters.Key<String>("com.veldalio.radio.player.widgets.CommonGlanceWidget.episode.id.key") to podcastId
                        )
                    )
                ),
                maxLines = 1,
                style = TextStyle(
                    color = ColorProvider(colorText),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Start
                )
            )

            // The title is the most prominent line, at 15 sp with medium weight.
            Text(
                text = title,
                modifier = GlanceModifier.fillMaxWidth().height(20.dp).clickable(
                    actionRunCallback<StartActivityAction>(
                        actionParametersOf(
                            ActionParameters.Key<String>("com.veldalio.radio.player.widgets.CommonGlanceWidget.episode.id.key") to podcastId
                        )
                    )
                ),
                maxLines = 1,
                style = TextStyle(
                    color = ColorProvider(colorText),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Start
                )
            )
            Text(
                text = subtitle,
                modifier = GlanceModifier.fillMaxWidth().height(18.dp).clickable(
                    actionRunCallback<StartActivityAction>(
                        actionParametersOf(
                            ActionParameters.Key<String>("com.veldalio.radio.player.widgets.CommonGlanceWidget.episode.id.key") to podcastId
                        )
                    )
                ),
                maxLines = 1,
                style = TextStyle(
                    color = ColorProvider(colorText),
                    fontSize = 14.sp, textAlign = TextAlign.Start
                )
            )
        }

        // Only the row whose episode is the current media can show pause or a progress indicator;
        // every other row falls to the play button in the else branch.
        if ((episodeMediaId == currentMediaId)) {
            // Pause appears only when shouldPlay is exactly 3 and playWhenReady is true, and a
            // null playWhenReady counts as false. The black icon is used only when colorText
            // equals Color.Black exactly; any other colour gets the default drawable.
            if (shouldPlay == 3 && playWhenReady == true) {
                Image(
                    provider = ImageProvider(
                        if (colorText == Color.Black) R.drawable.baseline_pause_circle_outline_24_black else R.drawable.baseline_pause_circle_outline_24
                    ),
                    contentDescription = null,
                    modifier = GlanceModifier.size(48.dp).padding(
                        start = 5.dp,
                        top = 5.dp,
                        bottom = 5.dp
                    ).clickable(
                        actionRunCallback<UpdateAction>(
                            actionParametersOf(
                                ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PAUSE
                            )
                        )
                    )
                )
            } else if (shouldPlay != 2) {
                // This branch covers the current episode in any state other than pause and
                // shouldPlay 2, including a null shouldPlay. For example, shouldPlay 3 with
                // playWhenReady false ends up here. The play action also sends episodeMediaId so
                // UpdateAction can tell which episode to start.
                Image(
                    provider = ImageProvider(
                        if (colorText == Color.Black) R.drawable.baseline_play_circle_outline_24_black else R.drawable.baseline_play_circle_outline_24
                    ),
                    contentDescription = null,
                    modifier = GlanceModifier.size(48.dp).padding(
                        start = 5.dp,
                        top = 5.dp,
                        bottom = 5.dp
                    ).clickable(
                        actionRunCallback<UpdateAction>(
                            actionParametersOf(
                                ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PLAY,
                                ActionParameters.Key<String>(UpdateAction.APP_WIDGET_MEDIA_ID_KEY) to episodeMediaId
                            )
                        )
                    )
                )
            } else {
                // This branch runs only when shouldPlay is 2. The indicator is tinted with
                // colorText, and tapping it sends the same pause action as the pause button,
                // without a media id.
                CircularProgressIndicator(
                    color = ColorProvider(colorText),
                    modifier = GlanceModifier.size(48.dp).padding(
                        start = 5.dp,
                        top = 5.dp,
                        bottom = 5.dp
                    ).clickable(
                        actionRunCallback<UpdateAction>(
                            actionParametersOf(
                                ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PAUSE
                            )
                        )
                    )
                )
            }
        } else {
            // Rows that are not the current episode always show play, with the same parameters as
            // the play button for the current row.
            Image(
                provider = ImageProvider(
                    if (colorText == Color.Black) R.drawable.baseline_play_circle_outline_24_black else R.drawable.baseline_play_circle_outline_24
                ),
                contentDescription = null,
                modifier = GlanceModifier.size(48.dp).padding(
                    start = 5.dp,
                    top = 5.dp,
                    bottom = 5.dp
                ).clickable(
                    actionRunCallback<UpdateAction>(
                        actionParametersOf(
                            ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PLAY,
                            ActionParameters.Key<String>(UpdateAction.APP_WIDGET_MEDIA_ID_KEY) to episodeMediaId
                        )
                    )
                )
            )
        }
    }
}
