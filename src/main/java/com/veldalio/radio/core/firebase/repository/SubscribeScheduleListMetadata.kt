/*
 * Seeds a new schedule-list listener with the value scheduleListMap holds at call time, a single
 * snapshot rather than ongoing updates.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.repositories.FirebaseSubscribedListOfSchedulesEventListener

internal suspend fun FirebaseSubscriptionRepositoryImpl.runSubscribeScheduleListMetadata(
    addListener: FirebaseSubscribedListOfSchedulesEventListener
) {
    addListener.onScheduleListChanged(scheduleListMap.value)
}
