/*
 * Reports the prioritized download status of the player podcast background image, or null when
 * settings hold no such URL.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun Settings.playerPodcastBackgroundStatus(controller: PrioritizedDownloadController): PrioritizedStatus? = images?.playerPodcastBackgroundImageUrl?.let {
    controller.fetchImage(PrioritizedTaskType.PLAYER_PODCAST_BACKGROUND, it)
}
