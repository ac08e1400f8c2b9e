/*
 * Receives one schedule per Int key; it is a plain interface, so implement it with an object.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.FirebaseScheduleData

interface FirebaseSubscribedScheduleEventListener {
    fun onScheduleChanged(scheduleMap: Map<Int, FirebaseScheduleData>)
}
