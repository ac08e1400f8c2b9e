package com.veldalio.radio.core.firebase.listeners

/**
 * Interface for listening to database value changes
 */
interface ValueEventListener<T> {
    /**
     * Unlike Firebase's interface of the same name, the snapshot type is generic.
     */
    fun onDataChange(snapshot: T)
    fun onCancelled(error: Error)
}
