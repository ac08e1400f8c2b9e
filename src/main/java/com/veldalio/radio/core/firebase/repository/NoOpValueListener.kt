/*
 * Value listener whose callbacks ignore both data changes and cancellations, for callers that must
 * pass a listener but need no reaction.
 */
package com.veldalio.radio.core.firebase.repository

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class NoOpValueListener : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // No operation needed
    }

    override fun onCancelled(error: DatabaseError) {
        // No operation needed
    }
}
