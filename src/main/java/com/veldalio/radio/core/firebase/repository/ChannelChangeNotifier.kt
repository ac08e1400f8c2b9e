/*
 * Pushes one channel update to every listener in the repository's subscribedChannelListener,
 * passing the whole channel map plus the changed entry's channelId.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.models.classes.FirebaseData

internal class ChannelChangeNotifier(
    private val repository: FirebaseSubscriptionRepositoryImpl, private val map: Map<Int, FirebaseData>,
    private val data: FirebaseData
) {
    fun notifyListeners() {
        repository.subscribedChannelListener.forEach {
            it.onChannelChanged(
                map,
                data.channelId
            )
        }
    }
}
