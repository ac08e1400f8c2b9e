package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

class AdPreferenceTask(
    private val controller: PrioritizedDownloadController,
    private val settings: Settings,
) {
    suspend operator fun invoke() {
        controller.fetchFileContent(
            type = PrioritizedTaskType.AD_PREFERENCE,
            fetcher = AdPreferenceFetcher(controller, settings)::invoke
        )
    }
}
