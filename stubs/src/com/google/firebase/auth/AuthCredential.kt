// Stand-in for AuthCredential and EmailAuthProvider of Firebase Auth (com.google.firebase:firebase-auth,
// not served here). Only the e-mail/password provider exists in the stand-in.
package com.google.firebase.auth

abstract class AuthCredential internal constructor() {
    abstract val provider: String
    abstract val signInMethod: String
}

class EmailAuthCredential internal constructor(internal val email: String, internal val password: String) :
    AuthCredential() {
    override val provider: String get() = EmailAuthProvider.PROVIDER_ID
    override val signInMethod: String get() = EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD
}

object EmailAuthProvider {
    const val PROVIDER_ID = "password"
    const val EMAIL_PASSWORD_SIGN_IN_METHOD = "password"

    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = EmailAuthCredential(email, password)
}
