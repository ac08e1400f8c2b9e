/*
 * Seeds a new schedule listener with scheduleMap's current value, read once when the function
 * runs.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.repositories.FirebaseSubscribedScheduleEventListener

internal suspend fun FirebaseSubscriptionRepositoryImpl.runSubscribeScheduleMetadata(
    addListener: FirebaseSubscribedScheduleEventListener
) {
    addListener.onScheduleChanged(scheduleMap.value)
}
