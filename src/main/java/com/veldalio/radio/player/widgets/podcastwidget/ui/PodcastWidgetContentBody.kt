/*
 * Lays out the podcast widget body: a corner box at the top end, then a weighted column of episode
 * rows. For each index from 0 through numOfItems, it draws a LastEpisodeRow when an episode exists
 * at that index. Each row gets an image path read from Glance state, keyed by the episode's image
 * URL. A list with exactly one episode gets an empty-text filler in the second slot. An empty list
 * shows centered hint text instead.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceModifier
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding

import com.veldalio.radio.player.widgets.PodcastGlanceEpisodeType
import com.veldalio.radio.player.widgets.PodcastGlanceTriple

import timber.log.Timber

@Composable
fun ColumnScope.PodcastWidgetContentBody(
    episodes: List<PodcastGlanceTriple>,
    numOfItems: Int,
    configColorText: Color,
) {

    // Shared padding in dp for the corner box and the end edge of the episode column.
    val padding = 10

    Box(
        modifier = GlanceModifier
            .fillMaxWidth()
            .padding(top = padding.dp, end = padding.dp),
        contentAlignment = Alignment.TopEnd
    ) {
        ComposableSingletonsPodcastGlanceWidgetKt.lambda_2()
    }

    // defaultWeight lets this column take the height left in the parent column after the corner
    // box.
    Column(
        modifier = GlanceModifier
            .fillMaxHeight()
            .defaultWeight()
            .padding(end = padding.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The range is inclusive, so numOfItems = 2 visits indices 0, 1 and 2. Indices past the
        // list end give null from getOrNull and draw nothing, except the filler case.
        if (episodes.isNotEmpty()) {
            (0..numOfItems).forEach { i ->
                Timber.i("LetSeeDataChanges: ${i} == ${episodes.size}")
                val episode = episodes.getOrNull(i)
                if (episode != null) {
                    // Locally stored image path, keyed by the image url
                    val pathLocal = currentState(
                        stringPreferencesKey(
                            episode.episode.imageUrl ?: ""
                        )
                    )

                    // Heard episodes show the remaining time, progress is in milliseconds
                    val duration = if (episode.type == PodcastGlanceEpisodeType.HEARD) {
                        // Duration is treated as seconds and progress as milliseconds: duration
                        // 1800 with progress 600000 gives 1200 seconds to format. Missing progress
                        // subtracts 0, and a missing duration yields an empty string.
                        episode.episode.duration.let { duration ->
                            duration?.minus((episode?.progress?.progress?.div(1000) ?: 0))
                                ?.let {
                                    PodcastGlanceWidget.fromSecondsToFormattedString(
                                        it
                                    )
                                }
                                ?: ""
                        }
                    } else {
                        // Unheard episodes show the friendly publish date instead of the remaining
                        // time.
                        episode.episode.publishedDateFriendly ?: ""
                    }

                    // Each row is 69 dp tall. Its state tags the episode id, e.g. episode-42.
                    PodcastGlanceWidget.LastEpisodeRow(
                        modifier = GlanceModifier
                            .fillMaxWidth()
                            .height(69.dp),
                        timeAndDuration = duration,
                        channelTitle = episode.episode.podcastTitle ?: "",
                        title = episode.episode.title ?: "",
                        state = "episode-${episode.episode.id}",
                        publicationId = episode.episode.podcastId.toString(),
                        podcastImage = pathLocal,
                        colorText = configColorText,
                    )
                } else {
                    //For only 1 item, the empty item part
                    if (episodes.size == 1 && i == 1) {
                        // Only index 1 of a one-item list reaches here, which keeps a second 69 dp
                        // slot filled. Other missing indices draw nothing.
                        Column(
                            modifier = GlanceModifier
                                .fillMaxWidth()
                                .height(69.dp)
                                .padding(horizontal = 8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            with(PodcastWidgetEmptyText(configColorText)) { invoke() }
                        }
                    }
                }
            }
            // Adds 8 dp of space below the last row.
            Spacer(GlanceModifier.height(8.dp))
        } else {
            // With no episodes, the hint text is centered in the full area of the column.
            Box(
                modifier = GlanceModifier
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                PodcastWidgetHintText(configColorText).invoke()
            }
        }
    }
}
