package com.veldalio.radio.logging.event

/**
 * Logged when the user unsubscribes from (unfollows) a podcast.
 */
class PodcastUnsubscribedEvent(
    podcast: PodcastEpisodeElement
) : PodcastBaseSubscriptionEvent("podcast_unsubscribed", podcast)
