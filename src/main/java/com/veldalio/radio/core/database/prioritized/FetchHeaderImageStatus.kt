/*
 * Reports the status of the header background image fetch, mapping every null along the way to
 * FAILED.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun PrioritizedDownloadController.fetchHeaderImageStatus(
    settings: Settings
): PrioritizedStatus {
    // Missing images settings or a missing URL skips the fetch.
    val imageUrl = settings.images?.headerBackgroundImageUrl ?: return PrioritizedStatus.FAILED
    return fetchImage(PrioritizedTaskType.HEADER_BACKGROUND, imageUrl) ?: PrioritizedStatus.FAILED
}
