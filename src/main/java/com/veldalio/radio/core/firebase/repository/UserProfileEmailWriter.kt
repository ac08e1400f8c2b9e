package com.veldalio.radio.core.firebase.repository

import com.google.android.gms.tasks.Task

internal class UserProfileEmailWriter(
    private val impl: FirebaseRepositoryImpl,
    private val email: String
) {
    suspend fun write(): Task<Void> {
        val uid = impl.authenticator.findUid()
        val ref = impl.database.getReference(
            "users/$uid/profile"
        )
        // Replaces the whole profile node, so afterwards it holds only email.
        return ref.setValue(
            mapOf(
                "email" to email
            )
        )
    }
}
