// Stand-in for FirebaseUser of Firebase Auth (com.google.firebase:firebase-auth, not served here).
// A signed-in e-mail/password account; its operations are carried out by the in-memory FirebaseAuth.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    val email: String?,
) {
    /** E-mail/password accounts have no display name until a profile update, which the stand-in lacks. */
    val displayName: String? get() = null

    val isAnonymous: Boolean get() = false

    /** When this user last proved its password (SystemClock.elapsedRealtime), for the recent-login rule. */
    @Volatile internal var lastSignInAt: Long = 0L

    /** Wall-clock seconds of the last sign-in, the token's auth_time. */
    @Volatile internal var authTimeSeconds: Long = 0L

    @Volatile internal var cachedToken: GetTokenResult? = null

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = auth.idToken(this, forceRefresh)

    fun reauthenticate(credential: AuthCredential): Task<Void> = auth.reauthenticate(this, credential)

    fun updatePassword(password: String): Task<Void> = auth.updatePassword(this, password)

    fun delete(): Task<Void> = auth.deleteUser(this)

    fun sendEmailVerification(): Task<Void> = auth.sendEmailVerification(this)
}
