/*
 * Delegates to the controller's fetchSettings, passing its nullable Settings result through
 * unchanged.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

/**
 * Fetch the settings feed.
 */
internal suspend fun PrioritizedDownloadController.fetchFeedStatus(): Settings? {
    return fetchSettings()
}
