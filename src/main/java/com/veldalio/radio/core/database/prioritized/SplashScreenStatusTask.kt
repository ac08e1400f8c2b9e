/*
 * Downloads the splash screen image through the controller and always returns a PrioritizedStatus.
 */
package com.veldalio.radio.core.database.prioritized

import com.veldalio.radio.core.models.classes.Settings

class SplashScreenStatusTask(
    private val settings: Settings,
    private val controller: PrioritizedDownloadController,
) {
    suspend operator fun invoke(): PrioritizedStatus {
        // A null images object or a null URL gives FAILED without calling the controller.
        val url = settings.images?.splashScreenImageUrl
            ?: return PrioritizedStatus.FAILED

        return controller.fetchImage(
            fileType = PrioritizedTaskType.SPLASHSCREEN,
            url = url
        ) ?: PrioritizedStatus.FAILED
    }
}
