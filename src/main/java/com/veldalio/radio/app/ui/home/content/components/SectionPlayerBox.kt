/*
 * Renders one podcast section: the item's title, then one row per audio episode with a divider
 * after it, then a button leading to more of the podcast. SectionPlayerBox looks up each episode's
 * saved progress and completed flag by audio id and passes them, along with the shared player
 * state, down to SectionPlayerItem. Episode taps go back out through audioOnClick, and the bottom
 * button calls podcastClick with the item's id and title. Each row builds an "episode-" id string
 * and hands it to helper functions that compute the play button's progress, its maximum and the
 * time text.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForwardIos
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.media3.common.MediaItem
import com.veldalio.radio.app.ui.buttons.CircularPlayButton
import com.veldalio.radio.app.ui.buttons.CircularPlayButtonDefault
import com.veldalio.radio.app.ui.podcast.combineToCurrentDuration
import com.veldalio.radio.app.ui.podcast.combineToCurrentProgress
import com.veldalio.radio.app.ui.podcast.convertCurrentTimeToText
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Audio
import com.veldalio.radio.core.network.model.Item
import com.veldalio.radio.settings.utils.convertPublishedDateToRightFormat
import java.util.Locale

/**
 * Both progress maps are keyed by audio id. Every episode row gets the same playingState,
 * nowPlaying and currentPosition, and each row works out on its own whether that state applies to
 * it.
 */
@Composable
fun SectionPlayerBox(
    item: Item,
    buttonText: String,
    color: Color,
    modifier: Modifier = Modifier,
    playingState: PlaybackState?,
    nowPlaying: MediaItem?,
    currentPosition: PlaybackState,
    episodeProgress: Map<Int, PodcastProgress> = mapOf(),
    episodeCompleted: Map<Int, PodcastProgress> = mapOf(),
    podcastClick: (String, String) -> Unit,
    audioOnClick: (Audio) -> Unit,
) {
    Column {
        // Density is read here, outside BoxWithConstraints, so the title box can turn its pixel
        // constraints into dp.
        val density = LocalDensity.current

        ConstraintLayout(
            modifier
                .fillMaxWidth()
        ) {
            val (box, text) = createRefs()

            BoxWithConstraints(
                Modifier
                    .constrainAs(box) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    }
            ) {
                // maxWidth is in pixels and width() takes dp. For example, 1080 px at density 2.75
                // gives about 392.7 dp, so the title is sized to the full width the box is
                // offered.
                val boxWidth = with(density) { constraints.maxWidth.toDp() }
                Text(
                    text = item.title.orEmpty(),
                    modifier = Modifier.width(boxWidth)
                )
            }

            Column(
                Modifier
                    .constrainAs(text) {
                        // Placing the episode column below the title box's bottom stacks the
                        // section vertically inside the ConstraintLayout.
                        top.linkTo(box.bottom)
                        start.linkTo(parent.start)
                    }
                    .padding(10.dp)
            ) {
                // When item.audio is null, no episode rows or dividers are drawn and only the more
                // button remains. A divider follows every row, including the last one.
                item.audio?.forEach { audio ->
                    val progress = episodeProgress[audio.id]
                    // Only the presence of the key counts, so the stored value in episodeCompleted
                    // is ignored. progress is null for episodes with no entry.
                    val completed = episodeCompleted.containsKey(audio.id)

                    SectionPlayerItem(
                        item = audio,
                        color = color,
                        playingState = playingState,
                        currentPosition = currentPosition,
                        nowPlaying = nowPlaying,
                        progress = progress,
                        completed = completed,
                        onClick = { audioOnClick(audio) }
                    )

                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 20.dp, bottom = 20.dp)
                    )
                }

                // This button is drawn even when there are no episodes. A null title is sent as an
                // empty string, and the id is passed as text.
                SectionPlayerMoreItem(
                    buttonText = buttonText,
                    color = color,
                    onClick = { podcastClick(item.id.toString(), item.title.orEmpty()) }
                )
            }
        }
    }
}

@Composable
fun SectionPlayerMoreItem(
    buttonText: String,
    color: Color,
    onClick: () -> Unit,
) {
    // The row is capped at 60 dp high, and the single button is pinned to the end edge and centred
    // vertically.
    ConstraintLayout(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 60.dp)
    ) {
        val button = createRef()

        SectionPlayerIcon(
            buttonText = buttonText,
            modifier = Modifier
                .constrainAs(button) {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            color = color,
            onClick = onClick
        )
    }
}

@Composable
fun SectionPlayerIcon(
    buttonText: String,
    modifier: Modifier = Modifier,
    color: Color,
    onClick: () -> Unit,
) {
    Row(
        modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextButton(
            onClick = { onClick() }
        ) {
            // Uppercasing with Locale.ENGLISH keeps the label the same on every device locale, for
            // example a Turkish locale would otherwise map "i" to a dotted capital. The text is
            // always black; only the arrow icon takes the section color.
            Text(
                buttonText.uppercase(Locale.ENGLISH),
                modifier = Modifier.padding(end = 5.dp),
                color = Color.Black
            )
            Icon(
                Icons.Filled.ArrowForwardIos,
                tint = color,
                contentDescription = null
            )
        }
    }
}

@Composable
fun SectionPlayerItem(
    item: Audio,
    color: Color,
    playingState: PlaybackState?,
    currentPosition: PlaybackState,
    nowPlaying: MediaItem?,
    progress: PodcastProgress?,
    completed: Boolean,
    onClick: () -> Unit,
) {
    // The whole row is clickable with the same onClick as the play button, so tapping anywhere in
    // the row triggers the episode callback.
    ConstraintLayout(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 60.dp)
            .clickable { onClick() }
    ) {
        val (button, title, date, progressText) = createRefs()
        // This string is compared with nowPlaying's mediaId below and is passed to the progress
        // helpers. An audio with id 42 gives "episode-42".
        val episodeId = "episode-${item.id}"

        // A missing duration becomes 0, and that 0 is what the helpers receive as the total.
        val totalDuration = item.duration?.toLong() ?: 0L

        // The helper's result is truncated to Int before it reaches the button. A null
        // playingState is replaced by a default PlaybackState so the helper always gets a value.
        val progressFloat = combineToCurrentProgress(
            episodeId,
            totalDuration,
            currentPosition,
            completed,
            progress,
            playingState ?: PlaybackState(),
        )
            .toInt()
        val durationFloat = combineToCurrentDuration(
            episodeId,
            totalDuration,
            currentPosition,
            playingState ?: PlaybackState(),
        )
            .toInt()

        // The real player state is used only when this row's episode is the current media item.
        // Every other row gets a default state, so only one row reflects live playback.
        val state = if (nowPlaying?.mediaId == episodeId) playingState ?: PlaybackState() else PlaybackState()

        val buttonColor = CircularPlayButtonDefault.buttonColors(
            contentColor = color,
            progressColor = color,
            progressBackgroundColor = color.copy(alpha = 0.25F)
        )

        // progress is drawn against max, both truncated Ints from the helpers. strokeWidth is
        // passed as a fraction, and the tap goes to the same onClick as the row.
        CircularPlayButton(
            modifier = Modifier
                .size(60.dp)
                .constrainAs(button) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            colors = buttonColor,
            state = state,
            progress = progressFloat,
            max = durationFloat,
            strokeWidth = 0.05F,
            playing = true,
            iconAlpha = 1.0F,
        ) { onClick() }

        // The title sits between the button's top and the date's top and is cut to one line with
        // an ellipsis, so long titles stay within the 60 dp row.
        Text(
            text = item.title.orEmpty(),
            modifier = Modifier.constrainAs(title) {
                top.linkTo(button.top)
                start.linkTo(button.end)
                bottom.linkTo(date.top)
            },
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // A ready-made dateFriendly is preferred. Otherwise the raw date is formatted, and an
        // empty string is shown if that conversion yields null.
        Text(
            text = item.dateFriendly ?: convertPublishedDateToRightFormat(item.date.orEmpty()).orEmpty(),
            modifier = Modifier.constrainAs(date) {
                top.linkTo(title.bottom)
                start.linkTo(button.end)
                bottom.linkTo(progressText.top)
            },
            color = Color(android.graphics.Color.parseColor("#686a6c"))
        )

        // The time text lines up with the title's start and with the button's bottom, which closes
        // the vertical chain title, date, time.
        Row(
            modifier = Modifier.constrainAs(progressText) {
                start.linkTo(title.start)
                bottom.linkTo(button.bottom)
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With showRemaining set to true, the helper is asked for the remaining-time form of
            // the text for this episode.
            Text(
                text = convertCurrentTimeToText(
                    episodeId,
                    totalDuration,
                    currentPosition,
                    completed,
                    progress,
                    playingState ?: PlaybackState(),
                    showRemaining = true
                ),
                color = Color(android.graphics.Color.parseColor("#c6c6c6"))
            )
        }
    }
}
