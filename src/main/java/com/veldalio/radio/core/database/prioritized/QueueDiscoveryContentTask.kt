/*
 * Hands discovery content fetching to fetchFileContent under the DISCOVERY_CONTENT task type.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun PrioritizedDownloadController.queueDiscoveryContentTask(settings: Settings) {
    // Its prioritizeRefresh argument is relayed unchanged.
    fetchFileContent(PrioritizedTaskType.DISCOVERY_CONTENT) { prioritizeRefresh ->
        runDiscoveryContentFetch(settings, prioritizeRefresh)
    }
}
