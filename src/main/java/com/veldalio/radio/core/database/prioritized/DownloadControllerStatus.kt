/*
 * Four states, declared from IDLE to DONE, with ordinals in that order.
 */
package com.veldalio.radio.core.database.prioritized

enum class DownloadControllerStatus {
    IDLE,
    STARTING,
    PENDING,
    DONE,
}
