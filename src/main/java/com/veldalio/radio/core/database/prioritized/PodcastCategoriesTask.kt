package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

class PodcastCategoriesTask(
    private val controller: PrioritizedDownloadController,
    private val settings: Settings,
) {

    suspend operator fun invoke() {
        controller.fetchFileContent(
            type = PrioritizedTaskType.PODCAST_CATEGORIES,
            fetcher = PodcastCategoriesFetcher(controller, settings)::invoke,
        )
    }
}
