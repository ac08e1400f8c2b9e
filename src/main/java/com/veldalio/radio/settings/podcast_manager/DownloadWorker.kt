/*
 * Downloads one podcast episode in the background with WorkManager and records it in the local
 * database once the file is complete. The companion's enqueue flattens an Episode into input data
 * and schedules unique, network-constrained work keyed by episode id. doWork rebuilds the Episode
 * from that data, streams the response body into app-private storage, and reports throttled
 * progress both as work progress and as a foreground notification. The notification helpers share
 * one channel id scheme and one notification id, so each progress update replaces the previous
 * notification. A partial file is deleted when the copy or the database write fails, or on
 * cancellation.
 */
package com.veldalio.radio.settings.podcast_manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.response.DownloadState
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.settings.R

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Koin supplies the repositories, so the worker can be built by the default WorkManager factory
 * with only a context and parameters.
 */
class DownloadWorker(
    context: Context,
    workerParameters: WorkerParameters,
) :
    CoroutineWorker(context, workerParameters),
    KoinComponent {

    /**
     * Resolved lazily on first use inside doWork, not at construction.
     */
    private val apiRepository: ApiRepository by inject()
    private val appRepository: AppRepository by inject()
    /**
     * Shared by the notification builders and by channel creation, so channel lookups and creation
     * go through one manager.
     */
    private val notificationManager =
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Returns failure without output when the episode has no URL, retry on a network error,
     * failure with an error message for other errors or a missing body, and success with the saved
     * file path after the file is written and recorded.
     */
    override suspend fun doWork(): Result {
        val episode = getEpisode()
        var bytesDownloaded = 0L
        // The name depends only on the episode id, so downloading the same episode again
        // overwrites the same file.
        val file = File(applicationContext.filesDir, "podcast_${episode.id}.mp3")
        try {
            val url = episode.url ?: return Result.failure()
            // Starts observers at 0 before the request, because the loop reports only after its
            // first 100 ms have passed.
            setProgress(workDataOf("Progress" to 0))
            val result = when (val result = apiRepository.downloadEpisode(url)) {
                is ResultWrapper.Success -> {
                    // A null body falls through the elvis below to an "Unknown error" failure.
                    result.value.body()?.let { responseBody ->
                        withContext(Dispatchers.IO) {
                            // Covers the copy and the database write together, so a failure in
                            // either removes the file.
                            try {
                                // Both streams are closed, and the output flushed, before
                                // addEpisode runs, so the recorded size matches the bytes on disk.
                                responseBody.byteStream().use { inputStream ->
                                    file.outputStream().use { outputStream ->
                                        val length = responseBody.contentLength()
                                        // Each read fills up to 8 KiB. bytes is the count actually
                                        // read, and only that many bytes are written.
                                        val byteArray = ByteArray(8192)
                                        // Priming read. The loop ends when read returns -1 at end
                                        // of stream.
                                        var bytes = inputStream.read(byteArray)
                                        var lastUpdate = System.currentTimeMillis()
                                        while (bytes >= 0) {
                                            outputStream.write(byteArray, 0, bytes)
                                            bytesDownloaded += bytes
                                            // The next chunk is read before the throttle check, so
                                            // a report reflects all bytes written so far.
                                            bytes = inputStream.read(byteArray)
                                            val now = System.currentTimeMillis()
                                            // Report progress at most every 100 ms
                                            if (now - lastUpdate > 100L) {
                                                // Long arithmetic avoids overflow before the
                                                // division. With 1,250,000 of 5,000,000 bytes
                                                // downloaded, 1,250,000 * 100 / 5,000,000 gives 25.
                                                val progress =
                                                    if (length > 0) {
                                                        (bytesDownloaded *
                                                            100 /
                                                            length)
                                                            .toInt()
                                                    } else {
                                                        0
                                                    }
                                                val progressData = workDataOf("Progress" to progress)
                                                setProgress(progressData)
                                                // Uses the same id that getForegroundInfo reads from
                                                // input data, so the progress notification replaces
                                                // the initial one.
                                                updateNotification(episode.id ?: 0, progress)
                                                lastUpdate = System.currentTimeMillis()
                                            } else Unit
                                        }
                                    }
                                }
                                // Marks the episode Finished with its local path and byte count.
                                // This runs only after the stream reached its end without an
                                // exception.
                                appRepository.addEpisode(
                                    episode = episode,
                                    downloadedFilePath = file.absolutePath,
                                    downloadedBytes = bytesDownloaded,
                                    downloadStatus = DownloadState.Finished,
                                )
                                // The output stores the local file path under the URL key, not the
                                // remote URL.
                                Result.success(
                                    workDataOf(
                                        URL to file.absolutePath,
                                    ),
                                )
                            } catch (e: Exception) {
                                // Removes the partial file so no unrecorded download is left on
                                // disk.
                                file.delete()
                                Result.failure(
                                    workDataOf(
                                        ERROR_MSG to e.localizedMessage,
                                    ),
                                )
                            }
                        }
                    } ?: Result.failure(workDataOf(ERROR_MSG to "Unknown error"))
                }

                is ResultWrapper.NetworkError -> {
                    // WorkManager reschedules the work with its backoff, and the network
                    // constraint still applies.
                    Result.retry()
                }

                else -> Result.failure(workDataOf(ERROR_MSG to "Unknown error"))
            }
            return result
        } catch (exception: CancellationException) {
            // The file may be partly written, so it is removed before failing.
            file.delete()
            return Result.failure()
        }
    }

    /**
     * WorkManager calls this when it runs the work as a foreground service, for example expedited
     * work on older Android versions. The id defaults to 0 if absent.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notificationId = inputData.getInt(ID, 0)
        // From Android Q on, the foreground service type is passed as data sync.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                notificationId,
                createNotification(notificationId),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            ForegroundInfo(
                notificationId,
                createNotification(notificationId),
            )
        }
    }

    /**
     * Builds the initial ongoing notification, which has no progress bar, with a cancel action.
     * The channel is created on first use.
     */
    private fun createNotification(
        notificationId: Int,
    ): Notification {
        val channelId = "podcast_channel_$notificationId"
        // The pending intent cancels this worker's work by its id. Cancellation then reaches
        // doWork as a CancellationException.
        val intent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(id)

        val title = "Laster ned episode"
        val notification =
            NotificationCompat.Builder(applicationContext, channelId)
                .setContentTitle(title)
                .setTicker(title)
                .setSmallIcon(R.drawable.ic_notificationicon_white)
                .setOngoing(true)
                .addAction(
                    NotificationCompat.Action.Builder(
                        R.drawable.delete_24,
                        "Avbryt",
                        intent,
                    )
                        .build(),
                )

        // One channel per notification id. The lookup avoids recreating a channel that already
        // exists.
        val channel = notificationManager.getNotificationChannel(channelId)
        if (channel == null) {
            val newChannel =
                createNotificationChannel(
                    channelId,
                    "Lyden av Norge",
                )
            notification.setChannelId(newChannel.id)
        } else {
            notification.setChannelId(channel.id)
        }
        return notification.build()
    }

    /**
     * Rebuilds the notification with a determinate bar from 0 to 100 and promotes the worker to
     * the foreground with it. The body repeats createNotification except for setProgress.
     */
    private suspend fun updateNotification(
        notificationId: Int,
        progress: Int,
    ) {
        val channelId = "podcast_channel_$notificationId"
        val intent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(id)

        val title = "Laster ned episode"
        val notification =
            NotificationCompat.Builder(applicationContext, channelId)
                .setContentTitle(title)
                .setTicker(title)
                .setProgress(100, progress, false)
                .setSmallIcon(R.drawable.ic_notificationicon_white)
                .setOngoing(true)
                .addAction(
                    NotificationCompat.Action.Builder(
                        R.drawable.delete_24,
                        "Avbryt",
                        intent,
                    )
                        .build(),
                )

        val channel = notificationManager.getNotificationChannel(channelId)
        if (channel == null) {
            val newChannel =
                createNotificationChannel(
                    channelId,
                    "Lyden av Norge",
                )
            notification.setChannelId(newChannel.id)
        } else {
            notification.setChannelId(channel.id)
        }
        // Each call posts the notification under the same id, so the shade shows one updating
        // entry per download.
        setForeground(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundInfo(
                    notificationId,
                    notification.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
                )
            } else {
                ForegroundInfo(
                    notificationId,
                    notification.build(),
                )
            },
        )
    }

    /**
     * Registers the channel with the system and returns the same object so the caller can read its
     * id.
     */
    private fun createNotificationChannel(
        id: String,
        name: String,
    ): NotificationChannel {
        // Low importance keeps frequent progress updates silent.
        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
        notificationManager.createNotificationChannel(channel)
        return channel
    }

    /**
     * Rebuilds the Episode from input data written by enqueue. Missing ints fall back to -1 for
     * ids and 0 for duration and size, and missing strings are null.
     */
    private fun getEpisode(): Episode {
        val episodeId = inputData.getInt(ID, -1)
        val description = inputData.getString(DESCRIPTION)
        val duration = inputData.getInt(DURATION, 0)
        val durationFormatted = inputData.getString(DURATION_FORMATTED)
        val fileSize = inputData.getInt(FILE_SIZE, 0)
        val podcastId = inputData.getInt(PODCAST_ID, -1)
        val podcastTitle = inputData.getString(PODCAST_TITLE)
        val publishedDate = inputData.getString(PUBLISHED_DATE)
        val publishedDateFormatted = inputData.getString(PUBLISHED_DATE_FORMATTED)
        val publishedDateFriendly = inputData.getString(PUBLISHED_DATE_FRIENDLY)
        val timeStamp = inputData.getString(TIMESTAMP)
        val title = inputData.getString(TITLE)
        val url = inputData.getString(URL)
        val type = inputData.getString(TYPE)
        val imageUrl = inputData.getString(IMAGE_URL)
        // An absent in-house id reads as -1, so inHouse is false exactly when no id was stored.
        val hasInHouse = inputData.getInt(IN_HOUSE_ID, -1) != -1
        val inHouseId = inputData.getInt(IN_HOUSE_ID, -1)
        val enrichedAdMetadata = inputData.getBoolean(ENRICHED_AD_METADATA, false)
        val shareUrl = inputData.getString(SHARE_URL)
        return Episode(
            description = description,
            durationFormatted = durationFormatted,
            duration = duration,
            fileSize = fileSize,
            id = episodeId,
            podcastId = podcastId,
            podcastTitle = podcastTitle,
            publishedDate = publishedDate,
            publishedDateFormatted = publishedDateFormatted,
            publishedDateFriendly = publishedDateFriendly,
            timeStamp = timeStamp,
            title = title,
            type = type,
            url = url,
            imageUrl = imageUrl,
            inHouse = hasInHouse,
            inHouseId = inHouseId,
            enrichedAdMetadata = enrichedAdMetadata,
            shareUrl = shareUrl,
        )
    }

    /**
     * The keys are private, so input data can only be built through enqueue.
     */
    companion object {
        /**
         * Each key must match between enqueue and getEpisode. Renaming one on only one side makes
         * that field read as its default.
         */
        private const val ID = "com.veldalio.radio.download_worker_episode_id"
        private const val TITLE = "com.veldalio.radio.download_worker_episode_title"
        private const val DESCRIPTION = "com.veldalio.radio.download_worker_episode_description"
        private const val DURATION = "com.veldalio.radio.download_worker_episode_duration"
        private const val DURATION_FORMATTED =
            "com.veldalio.radio.download_worker_episode_duration_formatted"
        private const val FILE_SIZE = "com.veldalio.radio.download_worker_episode_file_size"
        private const val PODCAST_ID = "com.veldalio.radio.download_worker_podcast_id"
        private const val PODCAST_TITLE = "com.veldalio.radio.download_worker_podcast_title"
        private const val PUBLISHED_DATE = "com.veldalio.radio.download_worker_episode_published_date"

        private const val PUBLISHED_DATE_FORMATTED =
            "com.veldalio.radio.download_worker_episode_published_date_formatted"
        private const val PUBLISHED_DATE_FRIENDLY =
            "com.veldalio.radio.download_worker_episode_published_date_friendly"
        private const val TIMESTAMP = "com.veldalio.radio.download_worker_episode_timestamp"
        private const val TYPE = "com.veldalio.radio.download_worker_episode_type"
        private const val URL = "com.veldalio.radio.download_worker_episode_url"

        private const val IMAGE_URL = "com.veldalio.radio.download_worker_episode_image_url"
        private const val IN_HOUSE_ID = "com.veldalio.radio.download_worker_in_house_id"
        private const val ENRICHED_AD_METADATA =
            "com.veldalio.radio.download_worker_enriched_ad_metadata"
        private const val SHARE_URL = "com.veldalio.radio.download_worker_share_url"
        /**
         * Output key for failure messages. Success output instead uses the URL key.
         */
        private const val ERROR_MSG = "errorMsg"
        fun enqueue(
            context: Context,
            episode: Episode,
        ) {
            // Carries every field getEpisode reads. Null values are allowed, and getString then
            // returns null for them.
            val data = workDataOf(
                ID to episode.id,
                URL to episode.url,
                DESCRIPTION to episode.description,
                DURATION to episode.duration,
                DURATION_FORMATTED to episode.durationFormatted,
                FILE_SIZE to episode.fileSize,
                PODCAST_ID to episode.podcastId,
                PODCAST_TITLE to episode.podcastTitle,
                PUBLISHED_DATE to episode.publishedDate,
                PUBLISHED_DATE_FORMATTED to episode.publishedDateFormatted,
                PUBLISHED_DATE_FRIENDLY to episode.publishedDateFriendly,
                TIMESTAMP to episode.timeStamp,
                TITLE to episode.title,
                TYPE to episode.type,
                IMAGE_URL to episode.imageUrl,
                IN_HOUSE_ID to episode.inHouseId,
                ENRICHED_AD_METADATA to episode.enrichedAdMetadata,
                SHARE_URL to episode.shareUrl,
            )

            // The work runs only with a connected network. It asks to be expedited and runs as
            // normal work when the expedited quota is used up. The tag lets observers query all
            // downloads together.
            val request = OneTimeWorkRequestBuilder<DownloadWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .setInputData(data)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .addTag("downloading")
                .build()

            // The unique name is per episode. With KEEP, calling enqueue again while that
            // episode's work is still pending or running leaves the existing work and drops the
            // new request.
            WorkManager.getInstance(context)
                .beginUniqueWork("download-${episode.id}", ExistingWorkPolicy.KEEP, request)
                .enqueue()
        }
    }
}
