/*
 * A background job deletes one episode's audio file from app storage and then removes that episode
 * through the repository. The episode id travels in the work input data. enqueue builds that data
 * and schedules the job under a unique name for each episode.
 */
package com.veldalio.radio.settings.podcast_manager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.veldalio.radio.core.database.app.AppRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PodcastEpisodeFileClearWorker constructor(context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters), KoinComponent {

    // repository
    private val appRepository by inject<AppRepository>()

    override suspend fun doWork(): Result {
        val path = applicationContext.filesDir
        // A missing id reads as -1. That skips the file scan, but -1 is still passed to
        // removeEpisode.
        val id = inputData.getInt("id", -1)
        return try {
            path?.let { file ->
                if (id != -1) {
                    file.listFiles()?.forEach { file1 ->
                        if (file1.name == "podcast_$id.mp3") {
                            file1.delete()

                        }
                    }
                }
            }
            // remove episode
            appRepository.removeEpisode(id)
            Result.success()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // Any exception from the file deletion or the repository ends the job as failed, and
            // WorkManager does not retry it.
            Result.failure()
        }
    }

    companion object {
        fun enqueue(context: Context, episodeId: Int?) {
            if (episodeId == null)
                return

            val data = Data.Builder()
                .put("id", episodeId)
                .build()

            val cleanWorker: OneTimeWorkRequest = OneTimeWorkRequest.Builder(PodcastEpisodeFileClearWorker::class.java)
                .setInputData(data)
                .addTag("deleting")
                .build()

            // KEEP ignores a new request while work named delete-<id> is still pending or running,
            // so repeated calls for id 7 queue only one job.
            WorkManager.getInstance(context)
                .beginUniqueWork("delete-${episodeId}", ExistingWorkPolicy.KEEP, cleanWorker)
                .enqueue()
        }
    }
}
