/*
 * Replaces the signed-in user's profile node with an email plus five profile fields, writing
 * nothing without a uid.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.models.classes.ProfileWithoutEmail

internal class UpdateUserProfileAction(
    private val repository: FirebaseRepositoryImpl,
    private val email: String?,
    private val profile: ProfileWithoutEmail
) {
    suspend operator fun invoke() {
        val uid = repository.authenticator.findUid()
        if (uid != null) {
            // An explicit email wins; otherwise the account's email is used, and if both are null
            // nothing is written.
            val emailToSet = email ?: repository.authenticator.getEmailFromUser()
            val profileRef = repository.database.getReference("users/$uid/profile")

            if (emailToSet != null) {
                // setValue replaces the whole node, and the write is not awaited.
                profileRef.setValue(
                    mapOf(
                        "email" to emailToSet,
                        "firstName" to profile.firstName,
                        "lastName" to profile.lastName,
                        "birthDate" to profile.birthDate,
                        "postCode" to profile.postCode,
                        "gender" to profile.gender
                    )
                )
            }
        }
    }
}
