/*
 * Fetches the splash screen image through the controller, reporting FAILED when settings lack
 * images or a splash URL.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

internal suspend fun Settings.splashScreenStatus(controller: PrioritizedDownloadController): PrioritizedStatus = images?.splashScreenImageUrl?.let {
    controller.fetchImage(PrioritizedTaskType.SPLASHSCREEN, it)
} ?: PrioritizedStatus.FAILED
