// Stand-in for com.google.firebase:firebase-database (DatabaseError, DatabaseException). The in-memory
// tree has no security rules and no network, so no error is ever raised by it; the types exist for callers.
package com.google.firebase.database

open class DatabaseException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

class DatabaseError internal constructor(val code: Int, val message: String, val details: String = "") {
    fun toException(): DatabaseException = DatabaseException("Firebase Database error: $message")

    override fun toString() = "DatabaseError: $message"

    companion object {
        const val DISCONNECTED = -4
        const val PERMISSION_DENIED = -3
        const val UNKNOWN_ERROR = -999
    }
}
