package com.veldalio.radio.player.utils

/**
 * Browse node ids. Only the root id is visible outside this file; the others are file-private.
 */
const val ROOT_MEDIA_ROOT_ID = "media_root_id"
private const val RADIO_MEDIA_ROOT_ID = "media_radio_id"
private const val PODCAST_MEDIA_ROOT_ID = "media_podcast_id"
private const val PODCAST_MEDIA_ROOT_FOLLOW_ID = "media_podcast_follow_id"
private const val PODCAST_MEDIA_ROOT_KEEP_LISTENING_ID = "media_podcast_keep_listening_id"
private const val PODCAST_MEDIA_ROOT_NEWEST_EPISODES = "media_newest_episodes"
private const val PODCAST_MEDIA_ROOT_ALL_EPISODES = "media_all_episodes"
private const val PODCAST_MEDIA_ROOT_DOWNLOADS_ID = "media_downloads_id"
