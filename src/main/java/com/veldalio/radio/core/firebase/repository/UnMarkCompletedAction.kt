package com.veldalio.radio.core.firebase.repository

import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DatabaseReference

internal class UnMarkCompletedAction(private val ref: DatabaseReference) {
    suspend operator fun invoke(): Boolean {
        // Null removes the stored progress node; await blocks and throws on failure.
        val task = ref.setValue(null)
        Tasks.await(task)
        return task.isSuccessful
    }
}
