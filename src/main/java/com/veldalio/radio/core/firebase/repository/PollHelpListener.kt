/*
 * Writes the wanted preference to the node only when the stored flag read from it differs.
 */
package com.veldalio.radio.core.firebase.repository

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class PollHelpListener(
    private val questionPreference: Boolean,
    private val ref: DatabaseReference
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // A missing node gives null, and "null".toBoolean() is false, so an absent flag with
        // preference true gets written.
        val value = snapshot.value.toString().toBoolean()
        if (questionPreference != value) {
            ref.setValue(questionPreference)
        }
    }

    override fun onCancelled(error: DatabaseError) {
        // Errors are ignored
    }
}
