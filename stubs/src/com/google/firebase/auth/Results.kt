// Stand-in for the result types of Firebase Auth (com.google.firebase:firebase-auth, not served here):
// AuthResult, SignInMethodQueryResult and GetTokenResult.
package com.google.firebase.auth

interface AuthResult {
    val user: FirebaseUser?
}

interface SignInMethodQueryResult {
    /** "password" when an account with that e-mail exists, otherwise empty. */
    val signInMethods: List<String>?
}

/** An ID token and the claims it carries (decoded from its payload, as the SDK does). */
class GetTokenResult(val token: String?, val claims: Map<String, Any>)
