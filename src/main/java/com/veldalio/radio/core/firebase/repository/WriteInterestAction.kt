/*
 * Stores the signed-in user's enabled interest ids as one comma-separated string under
 * adPreferences.
 */
package com.veldalio.radio.core.firebase.repository

internal class WriteInterestAction(
    private val repository: FirebaseRepositoryImpl,
    private val status: Map<Int, Boolean>
) {
    suspend operator fun invoke() {
        val uid = repository.authenticator.findUid()
        if (uid != null) {
            val interestRef = repository.database.getReference("users/$uid/adPreferences")
            // Keeps keys set to true in map order: {3=true, 5=false, 7=true} gives "3,7", and no
            // true entries give an empty string.
            val formattedString = status.entries
                .filter { it.value }
                .joinToString(",") { it.key.toString() }
                .takeIf { it.isNotBlank() }
                .orEmpty()

            interestRef.setValue(formattedString)
        }

    }
}
