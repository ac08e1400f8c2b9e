package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

class PlayerPodcastBackgroundTask(
    private val settings: Settings,
    private val controller: PrioritizedDownloadController,
) {
    suspend operator fun invoke(): PrioritizedStatus {
        // A missing images block or URL fails at once, without calling the controller.
        val url = settings.images?.neutralLightBackgroundImageUrl
            ?: return PrioritizedStatus.FAILED

        // A null result from fetchImage also becomes FAILED.
        return controller.fetchImage(
            fileType = PrioritizedTaskType.NEUTRAL_LIGHT_BACKGROUND,
            url = url
        ) ?: PrioritizedStatus.FAILED
    }
}
