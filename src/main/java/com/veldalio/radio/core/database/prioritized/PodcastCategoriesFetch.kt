/*
 * Hands these settings to the controller to fetch podcast category data and post it, passing the
 * update flag through.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun Settings.podcastCategoriesFetch(controller: PrioritizedDownloadController, updateSettings: Boolean) {
    controller.fetchPodcastCategoriesDataAndPost(this, updateSettings)
}
