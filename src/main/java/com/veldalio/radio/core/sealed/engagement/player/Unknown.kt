package com.veldalio.radio.core.sealed.engagement.player

/**
 * No song with a music id is playing, or nothing is known yet.
 */
data object Unknown : SongEngagementState()
