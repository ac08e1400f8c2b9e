/*
 * Seeds two episode listeners with the repository's current state: the progress listener gets the
 * in-progress map and the completed listener gets the completed one.
 */
package com.veldalio.radio.core.firebase.repository

import android.util.Log
import com.veldalio.radio.core.repositories.FirebaseSubscribedProgressEventListener
import com.veldalio.radio.core.sealed.UserSignedIn

internal suspend fun FirebaseSubscriptionRepositoryImpl.runSubscribeEpisodeProgressCompletedMetadata(
    currentSignedIn: UserSignedIn,
    addProgressListener: FirebaseSubscribedProgressEventListener,
    addCompletedListener: FirebaseSubscribedProgressEventListener
) {
    // Logs the signed-in user's uid at info level; currentSignedIn is used for nothing else here.
    Log.i(
        "episodesToBeContinuedWHAT",
        currentSignedIn.uid.toString()
    )

    addProgressListener.onEpisodeProgressChanged(progressEpisodesMap.value, null)
    // Both listeners share one callback, so only the map passed tells them apart.
    addCompletedListener.onEpisodeProgressChanged(completedEpisodesMap.value, null)
}
