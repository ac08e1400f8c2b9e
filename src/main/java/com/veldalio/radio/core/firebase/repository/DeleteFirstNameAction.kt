package com.veldalio.radio.core.firebase.repository

import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DatabaseReference

internal class DeleteFirstNameAction(private val ref: DatabaseReference) {
    suspend operator fun invoke() {
        // Setting null deletes the node; await blocks this thread and throws on failure.
        val task = ref.setValue(null)
        Tasks.await(task)
    }
}
