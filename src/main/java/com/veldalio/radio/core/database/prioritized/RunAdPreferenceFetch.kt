/*
 * Body of the AD_PREFERENCE task callback, which passes settings and refresh priority to
 * fetchAdPreferenceDataAndPost.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun PrioritizedDownloadController.runAdPreferenceFetch(
    settings: Settings,
    prioritizeRefresh: Boolean
) {
    fetchAdPreferenceDataAndPost(settings, prioritizeRefresh)
}
