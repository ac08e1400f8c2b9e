/*
 * Pairs each subscribe call with a remove call that takes the same listener, so callers must keep
 * the listener reference to unsubscribe later. The profile, audience, episode progress, interest
 * and favorite subscriptions also need the current UserSignedIn state. The channel, schedule and
 * schedule list subscriptions take only the listener. release takes no arguments.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.sealed.UserSignedIn

interface FirebaseSubscriptionRepository {
    fun release()
    fun subscribeToProfileMetadata(
        addListener: FirebaseSubscribedProfileEventListener,
        currentSignedIn: UserSignedIn
    )

    fun removeProfile(listener: FirebaseSubscribedProfileEventListener)

    fun subscribeToAudienceMetadata(
        addListener: FirebaseSubscribedAudienceEventListener,
        currentSignedIn: UserSignedIn
    )

    fun removeAudienceSubscription(listener: FirebaseSubscribedAudienceEventListener)
    /**
     * Progress and completed listeners share one interface type, so argument order alone decides
     * which listener gets which data, and both must be passed again to
     * removeEpisodeCompletedSubscription.
     */
    fun subscribeEpisodeProgressCompletedMetadata(
        addProgressListener: FirebaseSubscribedProgressEventListener,
        addCompletedListener: FirebaseSubscribedProgressEventListener,
        currentSignedIn: UserSignedIn
    )

    fun removeEpisodeCompletedSubscription(
        progressListener: FirebaseSubscribedProgressEventListener,
        completedListener: FirebaseSubscribedProgressEventListener
    )

    fun subscribeInterestMetadata(
        addListener: FirebaseSubscribedInterestEventListener,
        currentSignedIn: UserSignedIn
    )

    fun removeInterestSubscription(listener: FirebaseSubscribedInterestEventListener)

    fun subscribeFavoriteMetadata(
        addListener: FirebaseSubscribedFavoriteEventListener,
        currentSignedIn: UserSignedIn
    )

    fun removeFavoriteSubscription(listener: FirebaseSubscribedFavoriteEventListener)

    fun subscribeChannelMetadata(
        addListener: FirebaseSubscribedChannelEventListener,
    )

    fun removeChannelSubscription(listener: FirebaseSubscribedChannelEventListener)

    fun subscribeScheduleMetadata(
        addListener: FirebaseSubscribedScheduleEventListener,
    )

    fun subscribeScheduleListMetadata(
        addListener: FirebaseSubscribedListOfSchedulesEventListener,
    )

    fun removeScheduleListSubscription(listener: FirebaseSubscribedListOfSchedulesEventListener)

    fun removeScheduleSubscription(listener: FirebaseSubscribedScheduleEventListener)
}
