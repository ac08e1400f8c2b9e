/*
 * The successful song engagement state, holding one SongEngagementModel.
 */
package com.veldalio.radio.core.sealed.engagement.player

import com.veldalio.radio.core.models.classes.engagement.SongEngagementModel

data class Success(
    val engagement: SongEngagementModel
) : SongEngagementState()
