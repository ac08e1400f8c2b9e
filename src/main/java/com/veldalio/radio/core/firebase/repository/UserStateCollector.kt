/*
 * Receives auth state updates and records the latest one on the repository. On sign-out, it
 * removes the profile, episode, favorite, audience and interest subscriptions, handing each
 * entry's later items to the matching remove call, and resets the cached values.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import com.veldalio.radio.core.sealed.UserSignedOut

import kotlinx.coroutines.flow.FlowCollector

internal class UserStateCollector(
    private val repository: FirebaseSubscriptionRepositoryImpl
) : FlowCollector<FirebaseAuthUserState> {
    override suspend fun emit(value: FirebaseAuthUserState) {
        // The new state is stored before cleanup, so the repository already holds the signed-out
        // state while the subscriptions are removed.
        repository.user = value
        if (value is UserSignedOut) {
            // Each listener list is copied before its subscriptions are removed
            ArrayList(repository.subscribeProfileListener).forEach {
                repository.removeProfile(it.second)
                repository.profileEntry = null
            }

            ArrayList(repository.subscribedProgressCompletedListener).forEach {
                repository.removeEpisodeCompletedSubscription(it.second, it.third)
                repository.completedEpisodesMap.value = emptyMap()
                repository.progressEpisodesMap.value = emptyMap()
            }

            ArrayList(repository.subscribedFavoritePodcastListener).forEach {
                repository.removeFavoriteSubscription(it)
                repository.favoritesList.value = arrayListOf()
            }

            ArrayList(repository.subscribedAudienceListener).forEach {
                repository.removeAudienceSubscription(it.second)
                repository.audienceList.value = arrayListOf()
            }

            ArrayList(repository.subscribedInterestListener).forEach {
                repository.removeInterestSubscription(it.second)
                repository.interestList.value = arrayListOf()
            }
        }
    }
}
