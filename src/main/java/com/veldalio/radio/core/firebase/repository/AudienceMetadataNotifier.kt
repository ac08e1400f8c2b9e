/*
 * Pushes the repository's current audience list to a listener whenever asked.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.repositories.FirebaseSubscribedAudienceEventListener

class AudienceMetadataNotifier(
    private val listener: FirebaseSubscribedAudienceEventListener,
    private val impl: FirebaseSubscriptionRepositoryImpl
) {
    fun notifyAudienceChanged() {
        // Reads whatever audienceList holds at the moment of the call.
        listener.onAudienceChanged(impl.audienceList.value)
    }
}
