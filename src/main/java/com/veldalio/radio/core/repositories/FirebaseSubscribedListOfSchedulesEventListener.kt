/*
 * Receives schedule lists keyed by Int; it is a plain interface, so a lambda cannot implement it.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.FirebaseScheduleData

interface FirebaseSubscribedListOfSchedulesEventListener {
    fun onScheduleListChanged(schedules: Map<Int, List<FirebaseScheduleData>>)
}
