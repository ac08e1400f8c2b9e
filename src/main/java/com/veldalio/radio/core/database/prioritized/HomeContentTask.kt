/*
 * Asks the controller to load the home-content file, giving it a HomeContentFetcher's invoke as
 * the refetch callback that takes the update flag.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

class HomeContentTask(
    private val controller: PrioritizedDownloadController,
    private val settings: Settings,
) {

    suspend operator fun invoke() {
        controller.fetchFileContent(
            fileType = PrioritizedTaskType.HOME_CONTENT,
            refetch = HomeContentFetcher(controller, settings)::invoke,
        )
    }
}
