package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.repositories.FirebaseSubscribedListOfSchedulesEventListener

private suspend fun FirebaseSubscriptionRepositoryImpl.subscribeScheduleListMetadata(
    addListener: FirebaseSubscribedListOfSchedulesEventListener
) {
    // Sends the scheduleListMap value as it is now, just once.
    addListener.onScheduleListChanged(scheduleListMap.value)
}
