package com.veldalio.radio.core.sealed.engagement.player

/**
 * The song's engagement could not be read.
 */
data object Failed : SongEngagementState()
