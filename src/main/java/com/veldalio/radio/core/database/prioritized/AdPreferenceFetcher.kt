/*
 * Forwards a refetch to the controller's ad-preference fetch-and-post, passing the held settings
 * and the update flag unchanged.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

class AdPreferenceFetcher(
    private val controller: PrioritizedDownloadController,
    private val settings: Settings,
) {

    suspend operator fun invoke(isUpdate: Boolean) {
        controller.fetchAdPreferenceDataAndPost(settings, isUpdate)
    }
}
