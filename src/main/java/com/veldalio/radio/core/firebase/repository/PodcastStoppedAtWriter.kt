/*
 * Writes a stop position to users/<uid>/podcastStoppedAt/<episodeId> through the repository's
 * authenticator and database. It does nothing without a uid and does not await the write.
 */
package com.veldalio.radio.core.firebase.repository

internal class PodcastStoppedAtWriter(
    private val impl: FirebaseRepositoryImpl,
    private val episodeId: Int,
    private val milliseconds: Long?
) {
    suspend fun write() {
        val uid = impl.authenticator.findUid()
        uid?.also {
            impl.database.getReference("users/${uid}")
                .child("podcastStoppedAt")
                .child(episodeId.toString())
                .setValue(milliseconds)
        }
    }
}
