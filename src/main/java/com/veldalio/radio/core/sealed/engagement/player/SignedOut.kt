package com.veldalio.radio.core.sealed.engagement.player

/**
 * No user is signed in, so there is no engagement to read.
 */
data object SignedOut : SongEngagementState()
