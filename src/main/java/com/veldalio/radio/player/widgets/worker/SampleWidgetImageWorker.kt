/*
 * Downloads an image with Coil in a background WorkManager job, then stores the cached file path
 * in the Glance state of each RadioGlanceWidget, keyed by the image URL, and asks the widget to
 * refresh. enqueue schedules the job only for a non-null URL and only once the network is
 * connected. doWork reads the "image" input that enqueue sets, calls getImage, then
 * updateImageWidget. A thrown exception leads to a retry until the attempt limit is reached.
 */
package com.veldalio.radio.player.widgets.worker

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.veldalio.radio.player.widgets.radiowidget.ui.RadioGlanceWidget
import java.time.Duration
import timber.log.Timber

class SampleWidgetImageWorker(
    private val context: Context, workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    /**
     * A missing input or an unsuccessful download returns failure at once, with no retry; only a
     * thrown exception reaches the retry branch.
     */
    override suspend fun doWork(): Result {
        try {
            // Load input
            val imageUrl = inputData.getString("image") ?: return Result.failure()

            // Download file
            val path = getImage(imageUrl) ?: return Result.failure()

            // Update widget
            updateImageWidget(path, imageUrl)

            return Result.success()
        } catch (e: Exception) {
            Timber.i("Error while loading image", e.message)
            // runAttemptCount starts at 0, so attempts 0 through 9 retry and attempt 10 fails for
            // good, which allows at most eleven runs.
            return if (runAttemptCount < 10) Result.retry() else Result.failure()
        }
    }

    private suspend fun updateImageWidget(path: String, imageUrl: String) {
        // With no widgets placed, nothing is written, but debounceUpdate still runs.
        val glanceIds = GlanceAppWidgetManager(context).getGlanceIds(RadioGlanceWidget::class.java)
        glanceIds.forEach { glanceId ->
            updateAppWidgetState(context = context, glanceId = glanceId) { prefs ->
                prefs[stringPreferencesKey(imageUrl)] = path
            }
        }
        // Make sure to update the GlanceWidget
        RadioGlanceWidget.debounceUpdate(context)
    }

    private suspend fun getImage(url: String): String? {
        // Download image, will be cached if already exists
        val request = ImageRequest.Builder(context).data(
            "$url?h=200&w=200&ar=1x1"
        ).build()
        val imageLoader = Coil.imageLoader(context)
        val result = imageLoader.execute(request)

        if (result !is SuccessResult) {
            return null
        }

        // Return the cached File
        val diskCache = Coil.imageLoader(context).diskCache
        val file =
            diskCache?.get(result.diskCacheKey ?: "")?.use { it.data.toFile() }
        return file?.absolutePath.orEmpty()
    }

    companion object {
        private val uniqueWorkName = PodcastWidgetImageWorker::class.java.name

        fun enqueue(context: Context, imageUrl: String?) {
            // A null URL schedules nothing.
            imageUrl?.let {
                val workManager = WorkManager.getInstance(context)

                val constraints =
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

                val request = OneTimeWorkRequestBuilder<SampleWidgetImageWorker>().setConstraints(
                    constraints
                ).addTag("sampleImage").setInputData(workDataOf("image" to imageUrl)).build()
                // KEEP drops this request while work under the same unique name is still pending
                // or running.
                workManager.enqueueUniqueWork(
                    "$uniqueWorkName+image", ExistingWorkPolicy.KEEP, request
                )

                // Workaround: keep a long-delayed unique work request queued
                workManager.enqueueUniqueWork(
                    "$uniqueWorkName-workaround",
                    ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequestBuilder<SampleWidgetImageWorker>().setInitialDelay(
                        Duration.ofDays(365)
                    ).build()
                )
            }
        }

        fun cancel(context: Context, glanceId: GlanceId) {
            val workManager = WorkManager.getInstance(context)
            // Only work tagged with this glanceId's string form is cancelled.
            workManager.cancelAllWorkByTag(glanceId.toString())
        }
    }
}
