package com.veldalio.radio.core.firebase.repository

import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.tasks.await

internal class UnMarkCompletedAction(private val ref: DatabaseReference) {
    suspend operator fun invoke(): Boolean {
        // Null removes the stored progress node; await suspends and throws on failure.
        val task = ref.setValue(null)
        task.await()
        return task.isSuccessful
    }
}
