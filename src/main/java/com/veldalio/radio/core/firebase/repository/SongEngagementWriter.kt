/*
 * Writes one song engagement to a caller-supplied reference and blocks the calling thread until
 * the write finishes, so it must run off the main thread.
 */
package com.veldalio.radio.core.firebase.repository

import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DatabaseReference
import com.veldalio.radio.core.models.classes.engagement.SongEngagementModel

internal class SongEngagementWriter(
    private val value: Int,
    private val ref: DatabaseReference
) {

    // A value of 0 removes the stored engagement
    fun write() = Tasks.await(
        if (value != 0) ref.setValue(
            SongEngagementModel(
                getTimeStamp(),
                value
            )
        )
        else ref.setValue(null)
    )

}
