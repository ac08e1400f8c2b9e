package com.veldalio.radio.core.repositories

/**
 * Registered through subscribeToAudienceMetadata and detached with removeAudienceSubscription.
 */
interface FirebaseSubscribedAudienceEventListener {
    fun onAudienceChanged(audiences: List<String>)
}
