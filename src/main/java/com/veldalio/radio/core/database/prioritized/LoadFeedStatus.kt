/*
 * Returns fetched settings, or null, by delegating straight to fetchSettings.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun PrioritizedDownloadController.loadFeedStatus(): Settings? {
    return fetchSettings()
}
