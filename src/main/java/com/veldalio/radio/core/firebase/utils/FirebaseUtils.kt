/*
 * Turns one-shot Firebase Realtime Database reads into suspend calls, and converts a signed-in
 * Firebase user into the app's User model. Each await function registers a value listener and
 * suspends. It resumes with the first snapshot, or with the database error, and then unregisters
 * the listener. Cancelling the waiting coroutine also unregisters it, so no listener outlives the
 * read.
 */
package com.veldalio.radio.core.firebase.utils

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.veldalio.radio.core.models.classes.User
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

suspend fun DatabaseReference.awaitsSingle(
    onCancellation: ((cause: Throwable) -> Unit)? = null
) = suspendCancellableCoroutine { continuation ->

    val listener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            try {
                // If the coroutine is cancelled before the snapshot reaches it, the optional
                // onCancellation callback receives the cause.
                continuation.resume(snapshot, onCancellation)
                removeEventListener(this)
            } catch (throwable: Exception) {
                // A continuation can be resumed only once. This check skips the error when the
                // coroutine was already resumed or cancelled.
                if (continuation.isActive) {
                    continuation.resumeWithException(throwable)
                }
                removeEventListener(this)
            }
        }

        override fun onCancelled(error: DatabaseError) {
            if (continuation.isActive) {
                continuation.resumeWithException(error.toException())
            }
            removeEventListener(this)
        }
    }
    // Detaches the listener when the caller cancels, so the database stops pushing updates for an
    // abandoned read.
    continuation.invokeOnCancellation { removeEventListener(listener) }
    addValueEventListener(listener)

}

suspend fun Query.awaitSingle(
    onCancellation: ((cause: Throwable) -> Unit)? = null
) = suspendCancellableCoroutine { continuation ->

    val listener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            try {
                continuation.resume(snapshot, onCancellation)
                removeEventListener(this)
            } catch (throwable: Exception) {
                continuation.resumeWithException(throwable)
                removeEventListener(this)
            }
        }

        override fun onCancelled(error: DatabaseError) {
            continuation.resumeWithException(error.toException())
            removeEventListener(this)
        }
    }
    continuation.invokeOnCancellation { removeEventListener(listener) }
    addValueEventListener(listener)

}

/**
 * A null email or display name becomes an empty string, so the User always gets non-null text.
 */
fun FirebaseUser.mapToUser() = User(uid, email ?: "", displayName ?: "", isAnonymous)
