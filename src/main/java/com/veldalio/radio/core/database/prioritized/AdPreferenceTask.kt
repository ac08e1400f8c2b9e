/*
 * Asks the controller to load the ad-preference file, giving it an AdPreferenceFetcher's invoke as
 * the refetch callback that receives the update flag.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

class AdPreferenceTask(
    private val controller: PrioritizedDownloadController,
    private val settings: Settings,
) {
    suspend operator fun invoke() {
        controller.fetchFileContent(
            fileType = PrioritizedTaskType.AD_PREFERENCE,
            refetch = AdPreferenceFetcher(controller, settings)::invoke
        )
    }
}
