/*
 * Exposes progress and completed maps keyed by Int; only progressFlow may hold null.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.PodcastProgress
import kotlinx.coroutines.flow.StateFlow

interface PodcastProgressMetadataRepository {
    val progressFlow: StateFlow<Map<Int, PodcastProgress>?>
    val completedFlow: StateFlow<Map<Int, PodcastProgress>>
}
