/*
 * Defines how callers check whether an episode file exists, and how they build or start work that
 * clears episode files.
 */
package com.veldalio.radio.settings.podcast_manager

import androidx.lifecycle.LiveData
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo

interface DownloadPodcastManager {
    fun checkIfPodcastIsDownloaded(id: Int?): Boolean
    fun clearPodcastEpisodeFile(id: Int?): OneTimeWorkRequest
    fun clearAllPodcastFiles(): LiveData<WorkInfo?>
}
