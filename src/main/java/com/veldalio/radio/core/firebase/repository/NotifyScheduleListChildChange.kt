/*
 * Passes one Int-keyed schedule-list map to each listener in subscribedScheduleListListener, in
 * that collection's iteration order.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.models.classes.FirebaseScheduleData

internal suspend fun FirebaseSubscriptionRepositoryImpl.notifyScheduleList(
    scheduleList: Map<Int, List<FirebaseScheduleData>>
) {
    subscribedScheduleListListener.forEach { listener ->
        listener.onScheduleListChanged(scheduleList)
    }
}
