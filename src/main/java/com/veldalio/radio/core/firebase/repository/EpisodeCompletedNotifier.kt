/*
 * Calls the third item of each progress/completed subscription entry with the progress map and the
 * episode id parsed from key.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.models.classes.PodcastProgress

internal class EpisodeCompletedNotifier(
    private val repository: FirebaseSubscriptionRepositoryImpl, private val map: Map<Int, PodcastProgress>,
    private val key: String
) {
    fun notifyListeners() {
        repository.subscribedProgressCompletedListener.forEach {
            // toInt throws NumberFormatException when key is not a decimal integer.
            it.third.onEpisodeProgressChanged(map, key.toInt())
        }
    }
}
