/*
 * Receives a progress map keyed by Int plus a nullable changed episode id; as a plain interface,
 * it cannot be a lambda.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.PodcastProgress

interface FirebaseSubscribedProgressEventListener {
    fun onEpisodeProgressChanged(completedMap: Map<Int, PodcastProgress>, episodeIdChanged: Int?)
}
