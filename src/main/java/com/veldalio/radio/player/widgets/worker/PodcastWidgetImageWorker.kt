/*
 * Downloads a podcast image as a 200-pixel square through Coil, looks up the file Coil wrote to
 * its disk cache, and saves that file path into the Glance state of each podcast widget, keyed by
 * the image URL. The companion's enqueue schedules the worker as unique work per episode that
 * needs a network connection. doWork reads the URL from the input data, getImage loads the image
 * and resolves the path, and updateImageWidget writes the path and asks the widget to refresh.
 */
package com.veldalio.radio.player.widgets.worker

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.veldalio.radio.player.widgets.podcastwidget.ui.PodcastGlanceWidget
import java.time.Duration
import timber.log.Timber

class PodcastWidgetImageWorker(private val context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {
    /**
     * A missing URL or an unresolved path ends the work without a retry. Only thrown exceptions
     * are retried.
     */
    override suspend fun doWork(): Result {
        try {
            val imageUrl = inputData.getString("image") ?: return Result.failure()
            val uri = getImage(imageUrl) ?: return Result.failure()
            updateImageWidget(uri, imageUrl)
        } catch (e: Exception) {
            Timber.e("Error while loading image ${e.message}")
            // runAttemptCount starts at 0, so attempts 0 to 9 retry on an exception and the
            // eleventh attempt fails for good.
            return if (runAttemptCount < 10) {
                Result.retry()
            } else {
                Result.failure()
            }
        }

        return Result.success()
    }

    private suspend fun updateImageWidget(uri: String, imageUrl: String) {
        val glanceManager = GlanceAppWidgetManager(context)
        // Each placed instance of PodcastGlanceWidget gets its own state, so every one of them is
        // updated.
        val widgetIds = glanceManager.getGlanceIds(PodcastGlanceWidget::class.java)

        widgetIds.forEach { glanceId ->
            updateAppWidgetState(context, glanceId) { prefs ->
                prefs[stringPreferencesKey(imageUrl)] = uri
            }
        }

        // Runs after all states are written, so one refresh picks up every instance.
        PodcastGlanceWidget.debounceUpdate(context)
    }

    private suspend fun getImage(url: String): String? {
        val widgetImageSize = 200
        // The height and aspect-ratio query is added to the URL, and size() also limits the
        // decoded bitmap.
        val request = ImageRequest.Builder(context)
            .data("$url?h=$widgetImageSize&ar=1x1")
            .size(widgetImageSize)
            .build()
        val loader = Coil.imageLoader(context)
        val result = loader.execute(request)

        return if (result is SuccessResult) {
            // Gives null when the loader has no disk cache or nothing is stored under the key, and
            // doWork then fails. The snapshot is closed by use once its file path has been read.
            val path = Coil.imageLoader(context).diskCache?.get(
                result.diskCacheKey ?: "",
            )
                ?.use { it.data.toFile().absolutePath }

            val diskCache = Coil.imageLoader(context).diskCache
            val diskCacheKey = result.diskCacheKey
            Timber.i("PodcastImageWorkerStatus: success: $path, diskcache: $diskCache, diskCacheKey: $diskCacheKey")
            return path
        } else {
            Timber.i("PodcastImageWorkerStatus: failed:")
            null
        }
    }

    companion object {
        private val uniqueWorkName = PodcastWidgetImageWorker::class.java.name

        fun enqueue(context: Context, imageUrl: String?, episodeId: Int) {
            if (imageUrl == null) return
            val workManager = WorkManager.getInstance(context)

            val request = OneTimeWorkRequestBuilder<PodcastWidgetImageWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .addTag("new$episodeId")
                .setInputData(Data.Builder().putString("image", imageUrl).build())
                .build()

            // The name includes the episode id, so enqueueing the same episode again replaces its
            // pending request while other episodes keep theirs.
            workManager.enqueueUniqueWork(
                "$uniqueWorkName+$episodeId",
                ExistingWorkPolicy.REPLACE,
                request,
            )

            // Long-delayed placeholder work, enqueued only once
            workManager.enqueueUniqueWork(
                "$uniqueWorkName-workaround",
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequestBuilder<SampleWidgetImageWorker>()
                    .setInitialDelay(Duration.ofDays(365))
                    .build(),
            )
        }

        fun cancel(context: Context, glanceId: GlanceId) {
            val workManager = WorkManager.getInstance(context)
            // Removes only work tagged with the string form of the glance id.
            workManager.cancelAllWorkByTag(glanceId.toString())
        }
    }
}
