/*
 * Checks the app's files directory for a downloaded episode file and hands file deletion to
 * WorkManager workers. Deleting a single episode only builds a request, and the caller must
 * enqueue it. Clearing all files is enqueued here, and its progress is returned as LiveData.
 */
package com.veldalio.radio.settings.podcast_manager

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

class DownloadPodcastManagerImpl(private val context: Context) : DownloadPodcastManager {
    override fun checkIfPodcastIsDownloaded(id: Int?): Boolean {
        if (id == null)
            return false

        context.filesDir?.listFiles()?.forEach { file ->
            if (id == 220909) {
                Log.i("GGEGGSGSGSGSG", file.toString() + " vs " + id)
            }

            // The match is on the exact file name, so id 42 matches only podcast_42.mp3.
            if (file.name == "podcast_$id.mp3") {
                return true
            }
        }

        return false
    }

    override fun clearPodcastEpisodeFile(id: Int?): OneTimeWorkRequest {
        val data: Data = Data.Builder()
            .put("id", id)
            .build()

        return OneTimeWorkRequest.Builder(PodcastEpisodeFileClearWorker::class.java)
            .setInputData(data)
            .addTag("deleting")
            .build()
    }

    override fun clearAllPodcastFiles(): LiveData<WorkInfo?> {
        val clearPodcastFileRequest = OneTimeWorkRequest.Builder(PodcastFileClearWorker::class.java).build()
        val workManager = WorkManager.getInstance(context)
        workManager.enqueue(clearPodcastFileRequest)
        // Observers see this request's state from enqueued through to finished.
        return workManager.getWorkInfoByIdLiveData(clearPodcastFileRequest.id)
    }
}
