/*
 * Gives a new interest listener the current interest list, read once from interestList when this
 * runs.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.repositories.FirebaseSubscribedInterestEventListener

internal suspend fun FirebaseSubscriptionRepositoryImpl.runSubscribeInterestMetadata(
    addListener: FirebaseSubscribedInterestEventListener
) {
    addListener.onInterestChanged(interestList.value)
}
