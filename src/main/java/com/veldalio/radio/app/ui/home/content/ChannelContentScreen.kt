/*
 * Builds a ContentCallbacks set for a channel's content and passes it, with the layout inputs, to
 * HomeContentScreen. Web links go straight to the caller's lambda, and podcast ids go to it only
 * when the id is non-null. Sound clips, episodes and news clips are played through the view
 * model's music service connection. Sound clips are keyed by their first audio's id and news clips
 * by the item's own id. All three audio callbacks also pass along the single stream URL observed
 * below.
 */
package com.veldalio.radio.app.ui.home.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.network.model.HomeContentDatabase

/**
 * Main screen for the channel content object.
 */

@Composable
fun ChannelContentScreen(
    list: HomeContentDatabase?,
    channel: RadioChannelItem,
    viewModel: HomeContentViewModel,
    mainAppViewModel: MainAppViewModel,
    horizontalPosition: Int,
    playingElement: Int?, //Currently playing element if any
    onPodcastClicked: (id: String, imageUrl: String?) -> Unit,
    onOpenWebView: (link: String, title: String?) -> Unit,
    onScrollBackward: () -> Unit,
    onScrollForward: () -> Unit,
    onUserEnabledChanged: (Boolean) -> Unit
) {
    // Observing the last played element as state recomposes this screen when it changes. When
    // nothing was played, or it has no stream, the audio callbacks receive an empty string.
    val streamUrl = (viewModel.lastPlayedElement.observeAsState().value as PlayableMetadata?)?.stream ?: ""

    //Click listeners
    val clickActions = ContentCallbacks(
        contentClick = { url, title ->
            //User clicked on a content-element, open webpage
            onOpenWebView(url, title)
        },
        podcastClick = { id, imgUrl ->
            if (id != null) onPodcastClicked(id, imgUrl)
        },
        soundClipClick = { item, highlighted ->
            val audio = item.audio?.firstOrNull()
            viewModel.musicServiceConnection.play(audio?.url, "clip-${audio?.id}", highlighted, streamUrl, item)
        },
        episodeClick = { episode, podcastName, startTimeDate, duration, americanish, highlighted, isPodcast ->

            viewModel.musicServiceConnection.play(episode?.url, "episode-${episode?.id}", highlighted, streamUrl)
        },
        newsClipClick = { item, highlighted ->
            val sound = item.audio?.firstOrNull()
            viewModel.musicServiceConnection.play(sound?.url, "clip-${item.id}", highlighted, streamUrl, item);
        }
    )

    // A channel without an id is passed on as -1.
    HomeContentScreen(
        list,
        Modifier.fillMaxWidth(),
        channel,
        clickActions,
        channel.id ?: -1,
        viewModel,
        mainAppViewModel,
        playingElement,
        horizontalPosition,
        onScrollForward,
        onScrollBackward,
        onUserEnabledChanged
    )
}
