/*
 * Writes a PodcastProgress holding the given date to the node and suspends until the write
 * finishes.
 */
package com.veldalio.radio.core.firebase.repository

import com.google.firebase.database.DatabaseReference
import com.veldalio.radio.core.models.classes.PodcastProgress
import kotlinx.coroutines.tasks.await

internal class MarkAsCompletedAction(
    private val ref: DatabaseReference,
    private val date: String?
) {
    suspend operator fun invoke(): Boolean {
        // Requires a non-null date; !! throws on null.
        val task = ref.setValue(PodcastProgress(null, date!!))
        task.await()
        return task.isSuccessful
    }
}
