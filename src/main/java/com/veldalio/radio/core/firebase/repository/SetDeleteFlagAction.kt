/*
 * Sets the node to true when the account is marked deleted, or removes it, then suspends until the
 * write finishes.
 */
package com.veldalio.radio.core.firebase.repository

import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.tasks.await

internal class SetDeleteFlagAction(
    private val ref: DatabaseReference,
    private val isAccountDeleted: Boolean
) {
    suspend operator fun invoke(): Boolean {
        val task = ref.setValue(if (isAccountDeleted) true else null)
        task.await()
        return task.isSuccessful
    }
}
