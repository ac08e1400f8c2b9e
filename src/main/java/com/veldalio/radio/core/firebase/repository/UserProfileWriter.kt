/*
 * Writes a Profile's six fields as a map over users/<uid>/profile, replacing the node, and returns
 * the write Task. Without a uid, nothing is written and an already successful Task with a null
 * result is returned.
 */
package com.veldalio.radio.core.firebase.repository

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.veldalio.radio.core.models.classes.Profile

internal class UserProfileWriter(
    private val impl: FirebaseRepositoryImpl,
    private val profile: Profile
) {

    suspend fun write(): Task<Void> {
        val uid = impl.authenticator.findUid() ?: return Tasks.forResult(null)
        val ref = impl.database.getReference(
            "users/$uid/profile"
        )
        return ref.setValue(
            mapOf(
                "email" to profile.email,
                "firstName" to profile.firstName,
                "lastName" to profile.lastName,
                "birthDate" to profile.birthDate,
                "postCode" to profile.postCode,
                "gender" to profile.gender
            )
        )
    }
}
