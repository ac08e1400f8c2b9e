/*
 * Refreshes the podcast widget in the background: it reads favorite podcast ids and episode times
 * from Firebase, fetches those podcasts' latest episodes in one request, picks one with
 * findGlanceEpisodes and pushes it to the widget. Every path returns success, so WorkManager never
 * retries a skipped run.
 */
package com.veldalio.radio.player.widgets.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.player.widgets.findGlanceEpisodes
import com.veldalio.radio.player.widgets.podcastwidget.ui.PodcastGlanceWidget
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PodcastWidgetFirebaseWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters), KoinComponent {

    val firebaseRepository: FirebaseRepository by inject()

    val apiRepository: ApiRepository by inject()
    override suspend fun doWork(): Result {
        val favs = firebaseRepository.getFavoritePodcastOnce()
        val times = firebaseRepository.getUserPodcastEpisodesTime()
        // early return
        if (favs == null) return Result.success()
        // Favorite ids go out as one comma-separated string, so ids 4 and 9 become "4,9".
        val resutNetwork = apiRepository.getLatestEpisodesOfPodcastIds(favs.joinToString(","))
        // early return
        if (resutNetwork !is ResultWrapper.Success) return Result.success()
        val list = resutNetwork.value.toMutableList()
        val completedTimes = firebaseRepository.getUserCompletedPodcastEpisodesTime()

        val latestEpisode = list.findGlanceEpisodes(times, completedTimes, apiRepository)

        PodcastGlanceWidget.updateGuiEpisode(applicationContext, latestEpisode)

        return Result.success()
    }
}
