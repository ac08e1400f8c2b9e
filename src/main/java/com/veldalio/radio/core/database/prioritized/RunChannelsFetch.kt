/*
 * Body of the channels task, which passes settings and the refresh flag unchanged to
 * fetchChannelsDataAndPost.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun PrioritizedDownloadController.runChannelsFetch(
    settings: Settings,
    prioritizeRefresh: Boolean
) {
    fetchChannelsDataAndPost(settings, prioritizeRefresh)
}
