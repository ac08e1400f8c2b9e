/*
 * Stores a channel list for the signed-in user as one comma-joined string under
 * users/<uid>/channels, and does nothing without a uid.
 */
package com.veldalio.radio.core.firebase.repository

internal class SubscribeChannelsWriter(
    private val impl: FirebaseRepositoryImpl,
    private val listOfSubscribers: List<String>
) {
    suspend fun write() {
        val uid = impl.authenticator.findUid()
        uid?.also {
            var tmp = ""
            // Stored as a comma-separated list
            impl.database.getReference("users/${uid}/channels").setValue(listOfSubscribers.let {
                // A comma is added only once text has accumulated, so ["4", "9"] becomes "4,9" and
                // a leading blank item adds no comma.
                it.forEach { item ->
                    if (tmp.isNotBlank()) {
                        tmp += ","
                    }
                    tmp += item
                }
                return@let tmp
            })
        }
    }
}
