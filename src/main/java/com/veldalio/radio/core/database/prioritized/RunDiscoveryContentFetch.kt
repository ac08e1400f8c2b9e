/*
 * Body of the discovery task, which relays settings and the prioritizeRefresh flag unchanged to
 * fetchDiscoveryContent.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun PrioritizedDownloadController.runDiscoveryContentFetch(
    settings: Settings,
    prioritizeRefresh: Boolean
) {
    fetchDiscoveryContent(settings, prioritizeRefresh)
}
