/*
 * Downloads the player podcast background image through the controller and always reports a
 * PrioritizedStatus.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

class PlayerPodcastBackgroundTask(
    private val settings: Settings,
    private val controller: PrioritizedDownloadController,
) {
    suspend operator fun invoke(): PrioritizedStatus {
        // If images or its URL is null, FAILED comes back before the controller is called.
        val url = settings.images?.playerPodcastBackgroundImageUrl
            ?: return PrioritizedStatus.FAILED

        // A null result from fetchImage also becomes FAILED.
        return controller.fetchImage(
            fileType = PrioritizedTaskType.PLAYER_PODCAST_BACKGROUND,
            url = url
        ) ?: PrioritizedStatus.FAILED
    }
}
