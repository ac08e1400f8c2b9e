/*
 * Hands a new channel listener the repository's current channel map, read once from channelMap at
 * call time.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.repositories.FirebaseSubscribedChannelEventListener

internal suspend fun FirebaseSubscriptionRepositoryImpl.runSubscribeChannelMetadata(
    addListener: FirebaseSubscribedChannelEventListener
) {
    addListener.onChannelChanged(channelMap.value, null)
}
