package com.veldalio.radio.logging.event

/**
 * Logged when the user subscribes to (follows) a podcast.
 */
class PodcastSubscribeEvent(
    podcast: PodcastEpisodeElement
) : PodcastBaseSubscriptionEvent("podcast_subscribed", podcast)
