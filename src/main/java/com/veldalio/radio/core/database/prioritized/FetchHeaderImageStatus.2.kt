/*
 * Downloads the header background image from the settings URL and reports its status.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

/**
 * Fetch the header background image.
 */
internal suspend fun PrioritizedDownloadController.fetchHeaderImageStatus(settings: Settings): PrioritizedStatus {
    val url = settings.images?.headerBackgroundImageUrl ?: return PrioritizedStatus.FAILED

    // A null fetchImage result is treated as FAILED.
    return fetchImage(PrioritizedTaskType.HEADER_BACKGROUND, url) ?: PrioritizedStatus.FAILED
}
