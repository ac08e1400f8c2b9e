/*
 * Hands channel fetching to fetchFileContent, tagged as the CHANNELS task type.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun PrioritizedDownloadController.queueChannelsTask(settings: Settings) {
    // The supplied prioritizeRefresh flag passes through untouched.
    fetchFileContent(PrioritizedTaskType.CHANNELS) { prioritizeRefresh ->
        runChannelsFetch(settings, prioritizeRefresh)
    }
}
