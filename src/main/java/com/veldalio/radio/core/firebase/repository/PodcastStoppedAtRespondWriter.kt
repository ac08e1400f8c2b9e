/*
 * Writes a stop position to a given reference and blocks the calling thread until the write task
 * finishes, then reports isSuccessful.
 */
package com.veldalio.radio.core.firebase.repository

import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DatabaseReference

internal class PodcastStoppedAtRespondWriter(
    private val ref: DatabaseReference,
    private val milliseconds: Long?
) {
    fun write(): Boolean {
        val request = ref.setValue(milliseconds)
        Tasks.await(request)
        return request.isSuccessful
    }
}
