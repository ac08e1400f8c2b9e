package com.veldalio.radio.core.database.prioritized

/**
 * Status of a prioritized_downloads task.
 */
enum class PrioritizedStatus {
    SUCCESS,
    FAILED,
    /**
     * get and getFlow skip PENDING rows.
     */
    PENDING,
    /**
     * getFlow hides INVALIDATED rows, but get still returns them.
     */
    INVALIDATED,
    RETRYING,
}
