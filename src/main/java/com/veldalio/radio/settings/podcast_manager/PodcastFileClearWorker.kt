package com.veldalio.radio.settings.podcast_manager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Deletes every downloaded episode file (podcast_<id>.mp3 directly in filesDir, as DownloadWorker
 * names them). The episode rows are not touched; the caller removes them from the database.
 */
class PodcastFileClearWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        return try {
            applicationContext.filesDir?.listFiles()?.forEach { file ->
                if (file.name.startsWith("podcast_") && file.name.endsWith(".mp3")) {
                    file.delete()
                }
            }
            Result.success()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Result.failure()
        }
    }
}
