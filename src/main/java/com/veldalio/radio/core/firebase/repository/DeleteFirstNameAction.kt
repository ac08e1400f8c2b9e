package com.veldalio.radio.core.firebase.repository

import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.tasks.await

internal class DeleteFirstNameAction(private val ref: DatabaseReference) {
    suspend operator fun invoke() {
        // Setting null deletes the node; await suspends until the write ends and throws on failure.
        val task = ref.setValue(null)
        task.await()
    }
}
