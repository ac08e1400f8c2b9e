/*
 * Renders one block of the home screen from a HomeContentModel: an optional title, then its items
 * either in a horizontally scrolling row or stacked in a column, depending on whether the layout
 * modifiers contain "horizontal". Each raw Item is converted with toContentItem and handed to
 * DynamicItemLayout, which picks the box composable for its sealed subtype and routes that box's
 * taps to the shared ContentCallbacks. The playback inputs (activeUrl, playingState, nowPlaying,
 * currentPosition and the episode progress maps) pass through unchanged from DynamicLayout to the
 * boxes. Item.isPlaying compares an item's first audio URL with activeUrl so that audio and
 * bulletin boxes can show which one is current.
 */
package com.veldalio.radio.app.ui.home.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.media3.common.MediaItem

import com.veldalio.radio.app.ui.home.content.components.AudioBox
import com.veldalio.radio.app.ui.home.content.components.BulletinBox
import com.veldalio.radio.app.ui.home.content.components.ContentBox
import com.veldalio.radio.app.ui.home.content.components.ContentBoxFull
import com.veldalio.radio.app.ui.home.content.components.ContestBox
import com.veldalio.radio.app.ui.home.content.components.PodcastBox
import com.veldalio.radio.app.ui.home.content.components.SectionBox
import com.veldalio.radio.app.ui.home.content.components.SectionPlayerBox
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.ContentItem
import com.veldalio.radio.core.network.model.HomeContentModel
import com.veldalio.radio.core.network.model.Item
import com.veldalio.radio.core.network.model.toContentItem

/**
 * screenWidth is treated as pixels and sizes only the horizontal row. episodeProgress and
 * episodeCompleted default to empty maps, so callers without podcast state can leave them out.
 */
@Composable
fun DynamicLayout(
    homeContent: HomeContentModel,
    color: Color,
    contentCallbacks: ContentCallbacks,
    activeUrl: String,
    playingState: PlaybackState?,
    nowPlaying: MediaItem?,
    currentPosition: PlaybackState,
    modifier: Modifier = Modifier,
    screenWidth: Int,
    episodeProgress: Map<Int, PodcastProgress> = emptyMap(),
    episodeCompleted: Map<Int, PodcastProgress> = emptyMap()
) {
    Column(modifier = modifier.padding(horizontal = 10.dp)) {
        // The title is shown only when it is non-null and not blank. A null, empty or
        // whitespace-only title adds neither the Text nor its 15 dp bottom padding.
        homeContent.title?.takeIf { it.isNotBlank() }?.let { title ->
            Text(
                text = title,
                modifier = Modifier.padding(bottom = 15.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.h5
            )
        }

        // Comparing with true makes a null modifiers list behave like a list without "horizontal",
        // so the vertical column is the default.
        if (homeContent.layout.modifiers?.contains("horizontal") == true) {
            Column {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // No key is passed, so row entries are identified by their position. The index
                    // i is forwarded for SectionBox.
                    itemsIndexed(homeContent.items) { i, item ->
                        // Item width is a share of the screen width in pixels, converted to dp
                        val itemModifier = if (homeContent.layout.type == "podcast-container") {
                            // Example with screenWidth 1080 px: podcast-container items get (1080
                            // * 0.46).toInt() = 496 px, and other types get 864 px. At density
                            // 2.75, toDp turns these into about 180 dp and 314 dp.
                            Modifier
                                .width(with(LocalDensity.current) { (screenWidth * 0.46).toInt().toDp() })
                                .padding(horizontal = 5.dp)
                        } else {
                            Modifier
                                .width(with(LocalDensity.current) { (screenWidth * 0.8).toInt().toDp() })
                                .padding(horizontal = 5.dp)
                        }
                        // The 5 dp horizontal padding is applied after the width, so it insets the
                        // content without widening the slot. Together with the 5 dp spacedBy gap,
                        // neighbouring contents sit 15 dp apart.
                        Box(modifier = Modifier.padding(bottom = 20.dp)) {
                            DynamicItemLayout(
                                item = item.toContentItem(),
                                modifier = itemModifier,
                                color = color,
                                contentCallbacks = contentCallbacks,
                                activeUrl = activeUrl,
                                playingState = playingState,
                                nowPlaying = nowPlaying,
                                currentPosition = currentPosition,
                                index = i,
                                homeContent = homeContent,
                                episodeProgress = episodeProgress,
                                episodeCompleted = episodeCompleted,
                            )
                        }
                    }
                }
                // Only one divider and one 20 dp spacer follow the whole row, not one per item.
                Divider(Modifier.fillMaxWidth().padding(horizontal = 5.dp))
                Spacer(Modifier.height(20.dp))
            }
        } else {
            Column {
                // Unlike the LazyRow branch, forEachIndexed composes every item at once, so all
                // items are laid out even when they are off screen.
                homeContent.items.forEachIndexed { i, item ->
                    Column(modifier = Modifier.padding(bottom = 20.dp)) {
                        DynamicItemLayout(
                            item = item.toContentItem(),
                            modifier = Modifier.fillMaxWidth(),
                            color = color,
                            contentCallbacks = contentCallbacks,
                            activeUrl = activeUrl,
                            playingState = playingState,
                            nowPlaying = nowPlaying,
                            currentPosition = currentPosition,
                            index = i,
                            homeContent = homeContent,
                            episodeProgress = episodeProgress,
                            episodeCompleted = episodeCompleted,
                        )
                        // The divider check reads the raw item.layout.type string, while
                        // DynamicItemLayout dispatches on the converted ContentItem subtype. Full
                        // content, bulletin and section boxes get no divider beneath them.
                        if (item.layout.type != "content-box-full" && item.layout.type != "bulletin-box" && item.layout.type != "section-box") {
                            Divider(Modifier.fillMaxWidth().padding(horizontal = 5.dp))
                        }
                    }
                }
            }

        }
    }
}

/**
 * Maps each ContentItem subtype to its box composable. Only ContentBox and PodcastBox receive the
 * modifier, so the width set by the horizontal row has no effect on the other boxes. index is used
 * only by SectionBox, and homeContent supplies only its title and buttonText.
 */
@Composable
fun DynamicItemLayout(
    item: ContentItem,
    modifier: Modifier,
    color: Color,
    contentCallbacks: ContentCallbacks,
    activeUrl: String,
    playingState: PlaybackState?,
    nowPlaying: MediaItem?,
    currentPosition: PlaybackState,
    index: Int,
    homeContent: HomeContentModel,
    episodeProgress: Map<Int, PodcastProgress> = emptyMap(),
    episodeCompleted: Map<Int, PodcastProgress> = emptyMap(),
) {
    when (item) {
        is ContentItem.ContentBoxItem -> {
            // ContentBox reports the URL that was tapped, and it is sent together with the item's
            // own title.
            ContentBox(
                item = item.item,
                modifier = modifier,
                onClick = { url -> contentCallbacks.contentClick(url, item.item.title) }
            )
        }
        is ContentItem.ContentBoxFullItem -> {
            // This click gives no URL, so the item's url is sent instead, or an empty string when
            // it is null.
            ContentBoxFull(item = item.item) { contentCallbacks.contentClick(item.item.url ?: "", item.item.title) }
        }
        is ContentItem.ContestBoxItem -> {
            ContestBox(
                item = item.item,
                onClick = { url -> contentCallbacks.contentClick(url, item.item.title) }
            )
        }
        is ContentItem.BulletinBoxItem -> {
            // True only when the first audio URL of the bulletin equals activeUrl.
            val isPlaying = item.item.isPlaying(activeUrl)

            // A null playingState is replaced by a default PlaybackState() for drawing only.
            // newsClipClick still receives the original, possibly null, value.
            BulletinBox(
                item = item.item,
                color = color,
                playing = isPlaying,
                playingState = playingState ?: PlaybackState(),
                soundClipClick = { contentCallbacks.newsClipClick(item.item, playingState) }
            )
        }
        is ContentItem.SectionBoxItem -> {
            // The block title is passed down as the section title, or an empty string when it is
            // null.
            SectionBox(
                item = item.item,
                index = index,
                title = homeContent.title ?: "",
                contentClick = { url -> contentCallbacks.contentClick(url, item.item.title) }
            )
        }
        is ContentItem.SectionPlayerBoxItem -> {
            // Episode taps are dropped when the item id is null. Otherwise the id is the third
            // argument and item.item.channelId the fourth, and the last argument is true when
            // enrichedAdMetadata is present.
            SectionPlayerBox(
                item = item.item,
                buttonText = homeContent.buttonText ?: "",
                color = color,
                playingState = playingState,
                nowPlaying = nowPlaying,
                currentPosition = currentPosition,
                episodeProgress = episodeProgress,
                episodeCompleted = episodeCompleted,
                podcastClick = { s, b -> contentCallbacks.podcastClick(s, b) },
                audioOnClick = { episode ->
                    item.item.id?.let { channelId ->
                        contentCallbacks.episodeClick(
                            episode,
                            item.item.title ?: "",
                            channelId,
                            item.item.channelId,
                            item.item.imageUrl ?: "",
                            playingState,
                            item.item.enrichedAdMetadata != null
                        )
                    }
                }
            )
        }
        is ContentItem.PodcastBoxItem -> {
            // A tap does nothing when the item id is null.
            PodcastBox(item = item.item, modifier = modifier, onClick = {
                item.item.id?.let { contentCallbacks.podcastClick(it, item.item.title) }
            })
        }
        is ContentItem.AudioBoxItem -> {
            // Uses the same first-audio URL match as the bulletin branch.
            val isPlaying = item.item.isPlaying(activeUrl)
            // Taps branch on item.item.type: "podcast" opens an episode, "bulletin-box" plays a
            // news clip, and any other value, null included, plays a sound clip.
            AudioBox(
                item.item,
                color,
                playbackState = playingState ?: PlaybackState(),
                playing = isPlaying,
                onClick = {
                    when (item.item.type) {
                        "podcast" -> {
                            // Only the first audio entry is sent as the episode. When audio is
                            // null or empty, tapping does nothing.
                            item.item.audio?.firstOrNull()?.let {
                                // Here item.item.id is passed as is, even when null, whereas the
                                // SectionPlayerBox path skips the call entirely when its id is
                                // null.
                                contentCallbacks.episodeClick(
                                    it,
                                    item.item.title ?: "",
                                    item.item.id,
                                    item.item.channelId,
                                    item.item.imageUrl ?: "",
                                    playingState,
                                    item.item.enrichedAdMetadata != null
                                )
                            }
                        }

                        "bulletin-box" -> contentCallbacks.newsClipClick(item.item, playingState)
                        else -> contentCallbacks.soundClipClick(item.item, playingState)
                    }
                })
        }
    }
}

/**
 * Null or empty audio yields null, and a null URL never equals the non-null activeUrl, so the
 * result is false. Example: a first URL "a" with activeUrl "a" gives true, while any other URL
 * gives false.
 */
fun Item.isPlaying(activeUrl: String): Boolean {
    return this.audio?.firstOrNull()?.url == activeUrl
}
