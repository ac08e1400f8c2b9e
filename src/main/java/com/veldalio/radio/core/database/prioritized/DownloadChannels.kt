package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

/**
 * Fetch the channels file content and post the channels data.
 */
internal suspend fun PrioritizedDownloadController.downloadChannels(settings: Settings) {
    // Channels data is fetched and posted using the received file content.
    fetchFileContent(PrioritizedTaskType.CHANNELS) { data ->
        fetchChannelsDataAndPost(settings, data)
    }
}
