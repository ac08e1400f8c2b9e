package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

/**
 * Fetch the discovery content file and its content.
 */
internal suspend fun PrioritizedDownloadController.downloadDiscoveryContent(settings: Settings) {
    // Discovery content is fetched using the received file content and settings.
    fetchFileContent(PrioritizedTaskType.DISCOVERY_CONTENT) { data ->
        fetchDiscoveryContent(settings, data)
    }
}
