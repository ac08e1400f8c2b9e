/*
 * Exposes schedules keyed by Int as single entries and as lists, plus a StateFlow with a nullable
 * value for one id.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import kotlinx.coroutines.flow.StateFlow

interface ScheduleMetadataRepository {
    val scheduleFlow: StateFlow<Map<Int, FirebaseScheduleData>>
    val scheduleListFlow: StateFlow<Map<Int, List<FirebaseScheduleData>>>
    fun getScheduleById(id: Int): StateFlow<FirebaseScheduleData?>
}
