/*
 * Registers ad-preference work with fetchFileContent under the AD_PREFERENCE task type.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun PrioritizedDownloadController.queueAdPreferenceTask(settings: Settings) {
    // The lambda forwards fetchFileContent's prioritizeRefresh flag unchanged to
    // runAdPreferenceFetch.
    fetchFileContent(PrioritizedTaskType.AD_PREFERENCE) { prioritizeRefresh ->
        runAdPreferenceFetch(settings, prioritizeRefresh)
    }
}
