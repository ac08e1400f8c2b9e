/*
 * Calls the second item of each progress/completed subscription entry with the progress map and
 * the episode id parsed from key.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.models.classes.PodcastProgress

internal class EpisodeProgressNotifier(
    private val repository: FirebaseSubscriptionRepositoryImpl, private val map: Map<Int, PodcastProgress>,
    private val key: String
) {
    fun notifyListeners() {
        repository.subscribedProgressCompletedListener.forEach {
            // toInt throws NumberFormatException when key is not a decimal integer.
            it.second.onEpisodeProgressChanged(map, key.toInt())
        }
    }
}
