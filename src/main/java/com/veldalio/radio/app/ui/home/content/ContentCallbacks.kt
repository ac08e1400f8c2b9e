package com.veldalio.radio.app.ui.home.content

import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.network.model.Audio
import com.veldalio.radio.core.network.model.Item

/**
 * This class contains all the methods that are called when a user clicks on a channel-content element
 */
data class ContentCallbacks (
    val contentClick: (link: String, title: String?) -> Unit,
    val podcastClick: (id: String?, imageUrl: String?) -> Unit,
    val soundClipClick: (clip: Item, highlightedElement: PlaybackState?) -> Unit,
    val episodeClick: (episode: Audio?, podcastName: String?, startTime: String?, duration: Int?, americanDate: String?, highlightedElement: PlaybackState?, isPodcastEpisode: Boolean) -> Unit,
    val newsClipClick: (newsClip: Item, highlightedElement: PlaybackState?) -> Unit
)
