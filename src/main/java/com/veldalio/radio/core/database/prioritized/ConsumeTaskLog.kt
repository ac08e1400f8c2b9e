/*
 * Logs the task type's string form at Android info level.
 */
package com.veldalio.radio.core.database.prioritized

import android.util.Log

internal fun consumeTaskLog(type: PrioritizedTaskType) {
    Log.i("ConsumeTask", type.toString())
}
