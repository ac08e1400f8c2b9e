/*
 * Stores and reads downloaded podcast episodes and prioritized-download records through the DAOs
 * of one ChannelDatabase, and holds no state besides that database reference. Episode reads come
 * as one-off lists, LiveData or a StateFlow. Episode inserts and single deletes are launched on
 * new IO coroutines and return at once. Prioritized-download rows carry JSON text in fileContent,
 * looked up by task-type name. The getters parse that text with Gson into settings, channel lists
 * and home or discovery content. Missing or malformed JSON becomes null or an empty list instead
 * of an exception.
 */
package com.veldalio.radio.core.database.app

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.veldalio.radio.core.database.DownloadedEpisode
import com.veldalio.radio.core.database.asDomainModel
import com.veldalio.radio.core.database.database.ChannelDatabase
import com.veldalio.radio.core.database.prioritized.PrioritizedDownload
import com.veldalio.radio.core.database.prioritized.PrioritizedTaskType
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.Settings
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.HomeContentDatabase
import com.veldalio.radio.core.network.model.HomeContentModel
import com.veldalio.radio.core.network.response.DownloadState
import java.lang.reflect.Type
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch

class AppRepositoryImpl(
    private val database: ChannelDatabase,
) : AppRepository {

    /**
     * The DAO does the paging, with limit and offset passed through unchanged; asDomainModel
     * converts the returned rows into network Episode objects.
     */
    override suspend fun getPodcastEpisodesPaged(limit: Int, offset: Int): List<Episode> {
        return database.downloadedEpisodeDao().getPagedList(limit, offset).asDomainModel()
    }

    /**
     * The DAO flow is wrapped as LiveData, and the entity-to-Episode conversion runs again on
     * every emission.
     */
    override fun podcastEpisodes(): LiveData<List<Episode>> {
        return database.downloadedEpisodeDao().getDownloadedPodcasts().asLiveData().map {
            it.asDomainModel()
        }
    }

    /**
     * stateIn without an initial value suspends until the DAO flow emits once, then shares the
     * latest list for as long as the given scope lives.
     */
    override suspend fun podcastEpisodesFlow(scope: CoroutineScope): StateFlow<List<Episode>> {
        return database.downloadedEpisodeDao().getDownloadedPodcasts().map {
            it.asDomainModel()
        }.stateIn(scope = scope)
    }

    override suspend fun podcastEpisodesOnce(): List<Episode> {
        return database.downloadedEpisodeDao().getDownloadedPodcastsOnce().asDomainModel()
    }

    override fun podcastStorageUsage(): LiveData<String> {
        return database.downloadedEpisodeDao().getSumFileSizeOfAllDownloadedPodcasts().asLiveData()
    }

    /**
     * If any of these eleven required fields is null, the method returns without storing anything
     * and gives no signal; the !! reads below depend on these checks.
     */
    override fun addEpisode(episode: Episode, downloadedFilePath: String, downloadedBytes: Long?, downloadStatus: DownloadState) {
        if (episode.id == null) return
        if (episode.description == null) return
        if (episode.durationFormatted == null) return
        if (episode.duration == null) return
        if (episode.podcastId == null) return
        if (episode.publishedDate == null) return
        if (episode.publishedDateFormatted == null) return
        if (episode.timeStamp == null) return
        if (episode.title == null) return
        if (episode.type == null) return
        if (episode.url == null) return
        Log.i("EpisodeDataWeNeedToCheck", episode.toString())
        // Optional fields get defaults: imageUrl and podcastTitle become "", and inHouse and
        // enrichedAdMetadata become false. Each DownloadState case maps to a fixed status string:
        // "downloading", "done" or "failed".
        val download = DownloadedEpisode(
            episode.id!!,
            DateTimeFormatter.ISO_INSTANT.withZone(ZoneId.of("UTC+2")).format(Instant.now()),
            episode.description!!,
            episode.durationFormatted!!,
            episode.duration!!,
            episode.fileSize,
            episode.podcastId!!,
            episode.publishedDate!!,
            episode.publishedDateFormatted!!,
            episode.timeStamp!!,
            episode.title!!,
            episode.type!!,
            episode.url!!,
            episode.imageUrl ?: "",
            downloadedFilePath,
            episode.inHouse ?: false,
            episode.inHouseId,
            episode.enrichedAdMetadata ?: false,
            episode.podcastTitle ?: "",
            downloadedBytes,
            when (downloadStatus) {
                is DownloadState.Downloading -> "downloading"
                is DownloadState.Finished -> "done"
                is DownloadState.Failed -> "failed"
            },
            episode.shareUrl,

            )
                // The insert runs on a new IO-dispatched scope, so addEpisode returns before the
                // row is written, and callers cannot await the write or see it fail.
                CoroutineScope(Dispatchers.IO).launch {
                    database.downloadedEpisodeDao().addDownloadedPodcast(download)
            }
    }

    /**
     * Rebuilds an Episode field by field from the stored row; the entity's enrichedMetadata feeds
     * enrichedAdMetadata. The downloaded file path, byte count and status are not carried over.
     * Returns null when no row has this id.
     */
    override suspend fun getEpisode(id: Int): Episode? {
        return database.downloadedEpisodeDao().getDownloadedPodcastById(id)?.let { episode ->
            Episode(
                description = episode.description,
                durationFormatted = episode.durationFormatted,
                duration = episode.duration,
                fileSize = episode.fileSize,
                id = episode.id,
                podcastId = episode.podcastId,
                podcastTitle = episode.podcastTitle,
                publishedDate = episode.publishedDate,
                publishedDateFormatted = episode.publishedDateFormatted,
                timeStamp = episode.timeStamp,
                title = episode.title,
                type = episode.type,
                url = episode.url,
                imageUrl = episode.imageUrl,
                inHouse = episode.inHouse,
                inHouseId = episode.inHouseId,
                enrichedAdMetadata = episode.enrichedMetadata,
                shareUrl = episode.shareUrl
            )
        }
    }

    /**
     * A null id does nothing; otherwise the delete is launched in the background, just like the
     * insert in addEpisode.
     */
    override fun removeEpisode(id: Int?) {
        id?.let {
            CoroutineScope(Dispatchers.IO).launch {
                database.downloadedEpisodeDao().removeDownloadedPodcast(it)
            }
        }
    }

    override suspend fun checkIfEpisodeDownloaded(id: Int): Boolean {
        return database.downloadedEpisodeDao().isEpisode(id)
    }

    /**
     * Returns whatever path the DAO stores for this id, which addEpisode filled from
     * downloadedFilePath.
     */
    override suspend fun getEpisodeFilePath(id: Int): String? {
        return database.downloadedEpisodeDao().getDownloadedFilePathBasedOnId(id)
    }

    /**
     * Unlike removeEpisode, this calls the DAO directly on the caller's thread rather than in a
     * launched coroutine.
     */
    override fun removeAllEpisodes() {
        database.downloadedEpisodeDao().removeDownloadedPodcast()
    }

    override fun getIfEpisodeIsDownloaded(id: Int): LiveData<Boolean> {
        return database.downloadedEpisodeDao().isEpisodeFlow(id).asLiveData()
    }

    /**
     * Each read of this property builds a new LiveData over the DAO's full list.
     */
    override val statusDownloadWork: LiveData<List<PrioritizedDownload>?> get() {
        return database.prioritizedDownloadsDao().getAll().asLiveData()
    }

    /**
     * Rows are looked up by the enum constant's name, so a PrioritizedTaskType value selects the
     * record whose key equals that name.
     */
    override fun getStatusDownloadWork(taskType: PrioritizedTaskType): Flow<PrioritizedDownload?> {
        return database.prioritizedDownloadsDao().getFlow(taskType.name)
    }


    /**
     * This getter and the next three each return a DAO flow of the image URL stored for one fixed
     * task type.
     */
    override val splashScreen: Flow<String?> get() {
        return database.prioritizedDownloadsDao().getImageUrl(PrioritizedTaskType.SPLASHSCREEN)
    }

    override val podcastBackgroundImage: Flow<String?> get() {
        return database.prioritizedDownloadsDao().getImageUrl(PrioritizedTaskType.PLAYER_PODCAST_BACKGROUND)
    }

    override val headerBackgroundImage: Flow<String?> get() {
        return database.prioritizedDownloadsDao().getImageUrl(PrioritizedTaskType.HEADER_BACKGROUND)
    }

    override val neutralLightBackgroundImage: Flow<String?> get() {
        return database.prioritizedDownloadsDao().getImageUrl(PrioritizedTaskType.NEUTRAL_LIGHT_BACKGROUND)
    }

    /**
     * Gson.fromJson on a null string returns null, so a missing row or empty content yields null
     * settings; malformed JSON is caught and also yields null. A new Gson instance is made for
     * each emission.
     */
    override val settings: LiveData<Settings?> get() {
        return database.prioritizedDownloadsDao().getFlow(PrioritizedTaskType.SETTINGS.toString()).transform<PrioritizedDownload?, Settings?> {
            try {
                emit(Gson().fromJson(it?.fileContent, Settings::class.java))
            } catch (e: JsonSyntaxException) {
                emit(null)
            } catch (e: NullPointerException) {
                emit(null)
            }
        }.asLiveData()
    }

    override val settingsByFlow: Flow<Settings?> get() {
        // Same parsing and null fallback as settings, without the LiveData wrapper.
        return database.prioritizedDownloadsDao().getFlow(PrioritizedTaskType.SETTINGS.toString()).transform<PrioritizedDownload?, Settings?> {
            try {
                emit(Gson().fromJson(it?.fileContent, Settings::class.java))
            } catch (e: JsonSyntaxException) {
                emit(null)
            } catch (e: NullPointerException) {
                emit(null)
            }
        }
    }

    /**
     * This lookup uses the literal key "CHANNELS" rather than an enum value. A null parse result
     * is replaced by an empty list, and parse errors also emit an empty list, so collectors never
     * receive null.
     */
    override val channelsByFlow: Flow<List<RadioChannelItem>> get() {
        return database.prioritizedDownloadsDao().getFlow("CHANNELS").transform<PrioritizedDownload?, List<RadioChannelItem>> {
            try {
                emit(Gson().fromJson<List<RadioChannelItem>>(it?.fileContent, RADIO_LIST_TYPE) ?: emptyList())
            } catch (e: JsonSyntaxException) {
                emit(emptyList())
            } catch (e: NullPointerException) {
                emit(emptyList())
            }
        }
    }

    /**
     * firstOrNull collects only the first parsed emission and then stops the flow; if the flow
     * ends without emitting, the elvis gives an empty list.
     */
    override suspend fun getChannelsOnce(): List<RadioChannelItem> {
        return database.prioritizedDownloadsDao().getFlow("CHANNELS").transform<PrioritizedDownload?, List<RadioChannelItem>> {
            try {
                emit(Gson().fromJson<List<RadioChannelItem>>(it?.fileContent, RADIO_LIST_TYPE) ?: emptyList())
            } catch (e: JsonSyntaxException) {
                emit(emptyList())
            } catch (e: NullPointerException) {
                emit(emptyList())
            }
        }.firstOrNull() ?: emptyList()
    }

    /**
     * This uses the same parse-or-empty pattern under the "HOME_CONTENT" key and deserializes into
     * HomeContentDatabase items. Calling the function only builds the flow; nothing is read until
     * it is collected.
     */
    override suspend fun getHomeContentAllByFlow(): Flow<List<HomeContentDatabase>> {
        return database.prioritizedDownloadsDao().getFlow("HOME_CONTENT").transform<PrioritizedDownload?, List<HomeContentDatabase>> {
            try {
                emit(Gson().fromJson<List<HomeContentDatabase>>(it?.fileContent, HOME_CONTENT_DATABASE_TYPE) ?: emptyList())
            } catch (e: JsonSyntaxException) {
                emit(emptyList())
            } catch (e: NullPointerException) {
                emit(emptyList())
            }
        }
    }

    /**
     * Discovery content is stored under its own "DISCOVERY_CONTENT" key but is parsed as
     * HomeContentModel, which differs from the home-content type above.
     */
    override val discoveryContent: Flow<List<HomeContentModel>> get() {
        return database.prioritizedDownloadsDao().getFlow("DISCOVERY_CONTENT").transform<PrioritizedDownload?, List<HomeContentModel>> {
            try {
                emit(Gson().fromJson<List<HomeContentModel>>(it?.fileContent, HOME_CONTENT_TYPE) ?: emptyList())
            } catch (e: JsonSyntaxException) {
                emit(emptyList())
            } catch (e: NullPointerException) {
                emit(emptyList())
            }
        }
    }

    /**
     * TypeToken subclasses keep the full generic list types that Gson needs, since a plain List
     * class loses its element type. Each is built once and reused across all parses.
     */
    companion object {
        private val RADIO_LIST_TYPE: Type = object : TypeToken<List<RadioChannelItem>>() {}.type
        private val HOME_CONTENT_TYPE: Type = object : TypeToken<List<HomeContentModel>>() {}.type
        private val HOME_CONTENT_DATABASE_TYPE: Type = object : TypeToken<List<HomeContentDatabase>>() {}.type
    }
}
