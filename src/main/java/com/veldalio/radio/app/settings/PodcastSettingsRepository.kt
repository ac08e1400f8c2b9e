/*
 * Declares suspend operations to save, read once, and observe settings for a single podcast as a
 * flow.
 */
package com.veldalio.radio.app.settings

import kotlinx.coroutines.flow.Flow

interface PodcastSettingsRepository {

    suspend fun savePodcastSettings(podcastSettings: PodcastSettings)

    suspend fun loadPodcastSettings(podcastId: Int): PodcastSettings?

    suspend fun onChangeSettings(podcastId: Int): Flow<PodcastSettings>
}
