/*
 * Asks the controller to load the podcast-categories file, giving it a PodcastCategoriesFetcher's
 * invoke as the refetch callback.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

class PodcastCategoriesTask(
    private val controller: PrioritizedDownloadController,
    private val settings: Settings,
) {

    suspend operator fun invoke() {
        controller.fetchFileContent(
            fileType = PrioritizedTaskType.PODCAST_CATEGORIES,
            refetch = PodcastCategoriesFetcher(controller, settings)::invoke,
        )
    }
}

/**
 * Makes the same fetchFileContent request as an extension on Settings, with a trailing lambda that
 * receives the update flag.
 */
private suspend fun Settings.podcastCategoriesTask(controller: PrioritizedDownloadController) {
    controller.fetchFileContent(PrioritizedTaskType.PODCAST_CATEGORIES) { updateSetting ->
        podcastCategoriesFetch(controller, updateSetting)
    }
}
