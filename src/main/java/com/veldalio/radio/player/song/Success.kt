/*
 * Wraps one SongEngagementModel as the successful SongEngagementState case.
 */
package com.veldalio.radio.player.song

data class Success(
    val engagement: SongEngagementModel
) : SongEngagementState()
