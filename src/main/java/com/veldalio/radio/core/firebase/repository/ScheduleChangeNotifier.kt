/*
 * Passes the full schedule map to every listener in subscribedScheduleListener; unlike the channel
 * notifier, no single changed id is sent.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.models.classes.FirebaseScheduleData

internal class ScheduleChangeNotifier(
    private val repository: FirebaseSubscriptionRepositoryImpl, private val map: Map<Int, FirebaseScheduleData>
) {
    fun notifyListeners() {
        repository.subscribedScheduleListener.forEach { it.onScheduleChanged(map) }
    }
}
