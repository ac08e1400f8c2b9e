package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

class HomeContentTask(
    private val controller: PrioritizedDownloadController,
    private val settings: Settings,
) {

    suspend operator fun invoke() {
        controller.fetchFileContent(
            type = PrioritizedTaskType.HOME_CONTENT,
            fetcher = HomeContentFetcher(controller, settings)::invoke,
        )
    }
}
