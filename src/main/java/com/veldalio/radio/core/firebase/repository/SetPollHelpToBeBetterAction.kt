/*
 * For the signed-in user, reads users/<uid>/enablePoll once and lets PollHelpListener write the
 * preference if it differs.
 */
package com.veldalio.radio.core.firebase.repository

internal class SetPollHelpToBeBetterAction(
    private val repository: FirebaseRepositoryImpl,
    private val questionPreference: Boolean
) {
    suspend operator fun invoke() {
        val uid = repository.authenticator.findUid()
        if (uid != null) {
            val pollRef = repository.database.getReference("users/$uid/enablePoll")
            // invoke returns before this read completes.
            pollRef.addListenerForSingleValueEvent(
                PollHelpListener(questionPreference, pollRef)
            )
        }
    }
}
