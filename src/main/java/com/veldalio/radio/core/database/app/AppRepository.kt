/*
 * Declares the data operations the app reads and writes through one repository: radio channels,
 * settings, image strings, home and discovery content, podcast episodes, records of downloaded
 * episode files with their storage usage, and the status of prioritized download work. Several
 * data sets come in two forms, a Flow or LiveData for observers and a suspend call for a single
 * read. A caller picks whichever form suits its lifecycle.
 */
package com.veldalio.radio.core.database.app

import androidx.lifecycle.LiveData
import com.veldalio.radio.core.database.prioritized.PrioritizedDownload
import com.veldalio.radio.core.database.prioritized.PrioritizedTaskType
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.Settings
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.HomeContentDatabase
import com.veldalio.radio.core.network.model.HomeContentModel
import com.veldalio.radio.core.network.response.DownloadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface AppRepository {
    val channelsByFlow: Flow<List<RadioChannelItem>>

    suspend fun getChannelsOnce(): List<RadioChannelItem>

    val settings: LiveData<Settings?>

    val settingsByFlow: Flow<Settings?>

    val splashScreen: Flow<String?>

    val headerBackgroundImage: Flow<String?>

    val podcastBackgroundImage: Flow<String?>

    val neutralLightBackgroundImage: Flow<String?>

    suspend fun getHomeContentAllByFlow(): Flow<List<HomeContentDatabase>>

    val discoveryContent: Flow<List<HomeContentModel>>

    /**
     * Unlike the other episode accessors, this one takes a CoroutineScope and returns a StateFlow.
     */
    suspend fun podcastEpisodesFlow(scope: CoroutineScope): StateFlow<List<Episode>>

    suspend fun podcastEpisodesOnce(): List<Episode>

    suspend fun getPodcastEpisodesPaged(
        limit: Int,
        offset: Int,
    ): List<Episode>

    fun podcastEpisodes(): LiveData<List<Episode>>

    suspend fun getEpisode(id: Int): Episode?

    fun getIfEpisodeIsDownloaded(id: Int): LiveData<Boolean>

    suspend fun checkIfEpisodeDownloaded(id: Int): Boolean

    /**
     * downloadedBytes defaults to null, so callers may leave it out but must still name
     * downloadStatus.
     */
    fun addEpisode(
        episode: Episode,
        downloadedFilePath: String,
        downloadedBytes: Long? = null,
        downloadStatus: DownloadState,
    )

    fun removeEpisode(id: Int?)

    suspend fun getEpisodeFilePath(id: Int): String?

    fun podcastStorageUsage(): LiveData<String>

    fun removeAllEpisodes()

    val statusDownloadWork: LiveData<List<PrioritizedDownload>?>

    /**
     * The nullable element type lets the Flow carry null when there is no row for the task type.
     */
    fun getStatusDownloadWork(taskType: PrioritizedTaskType): Flow<PrioritizedDownload?>
}
