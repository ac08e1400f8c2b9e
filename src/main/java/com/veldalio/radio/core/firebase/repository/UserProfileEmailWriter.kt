/*
 * Replaces the user's whole profile node with a map holding only the email and returns the write
 * Task. Without a uid, it returns an already failed Task instead.
 */
package com.veldalio.radio.core.firebase.repository

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

internal class UserProfileEmailWriter(
    private val impl: FirebaseRepositoryImpl,
    private val email: String
) {
    suspend fun write(): Task<Void> {
        val uid = impl.authenticator.findUid()
            ?: return Tasks.forException<Void>(IllegalStateException("No signed-in user"))
        val ref = impl.database.getReference(
            "users/$uid/profile"
        )
        return ref.setValue(
            mapOf(
                "email" to email
            )
        )
    }
}
