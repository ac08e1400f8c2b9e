// Stand-in for com.google.firebase:firebase-database (ValueEventListener): callback for the value at a
// location, first with the current value right after it is added, then after every change.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
