/*
 * Downloads the neutral light background image, returning FAILED when settings lack the images
 * block or its URL.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

/**
 * Fetch the neutral light background image.
 */
internal suspend fun PrioritizedDownloadController.fetchNeutralBackgroundImageStatus(settings: Settings): PrioritizedStatus {
    val url = settings.images?.neutralLightBackgroundImageUrl ?: return PrioritizedStatus.FAILED

    // A null fetchImage result likewise becomes FAILED, so callers never receive null.
    return fetchImage(PrioritizedTaskType.NEUTRAL_LIGHT_BACKGROUND, url) ?: PrioritizedStatus.FAILED
}
