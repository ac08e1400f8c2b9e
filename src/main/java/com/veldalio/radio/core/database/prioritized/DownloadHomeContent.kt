package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

/**
 * Fetch the home content file and its content.
 */
internal suspend fun PrioritizedDownloadController.downloadHomeContent(settings: Settings) {
    // Home content is fetched from the received file content and settings.
    fetchFileContent(PrioritizedTaskType.HOME_CONTENT) { data ->
        fetchHomeContent(settings, data)
    }
}
