// Stand-in for FirebaseAuth of Firebase Auth (com.google.firebase:firebase-auth, not served here).
// Keeps e-mail/password accounts in memory and answers with real play-services Tasks that are
// already complete, succeeding or failing with the SDK's exception types. Auth-state listeners are
// called on the calling thread: once when added, then on every change of the signed-in user.
package com.google.firebase.auth

import android.os.SystemClock
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val uid: String, val email: String, var password: String)

    private val lock = Any()
    private val byEmail = HashMap<String, Account>()
    private val byUid = HashMap<String, Account>()
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()
    private val resetMails = ArrayList<String>()
    private val verificationMails = ArrayList<String>()
    private val random = SecureRandom()

    /**
     * The signed-in user lives only in this field, so it is gone when the process restarts,
     * whereas the Android SDK keeps the current user on the device and restores it on the next
     * launch.
     */
    @Volatile private var signedIn: FirebaseUser? = null

    val currentUser: FirebaseUser? get() = signedIn

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        require(email.isNotEmpty() && password.isNotEmpty()) { "Given String is empty or null" }
        val account = synchronized(lock) {
            val key = emailKey(email) ?: return Tasks.forException(invalidEmail())
            if (password.length < MIN_PASSWORD) return Tasks.forException(weakPassword())
            if (byEmail.containsKey(key)) {
                return Tasks.forException(
                    FirebaseAuthUserCollisionException(
                        "ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."
                    )
                )
            }
            Account(newUid(), key, password).also { byEmail[key] = it; byUid[it.uid] = it }
        }
        return Tasks.forResult(result(signIn(account)))
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        require(email.isNotEmpty() && password.isNotEmpty()) { "Given String is empty or null" }
        val account = synchronized(lock) {
            val key = emailKey(email) ?: return Tasks.forException(invalidEmail())
            val found = byEmail[key] ?: return Tasks.forException(userNotFound())
            if (found.password != password) return Tasks.forException(wrongPassword())
            found
        }
        return Tasks.forResult(result(signIn(account)))
    }

    fun signOut() {
        val was = synchronized(lock) { signedIn.also { signedIn = null } }
        if (was != null) notifyListeners()
    }

    fun sendPasswordResetEmail(email: String): Task<Void> {
        require(email.isNotEmpty()) { "Given String is empty or null" }
        synchronized(lock) {
            val key = emailKey(email) ?: return Tasks.forException(invalidEmail())
            if (!byEmail.containsKey(key)) return Tasks.forException(userNotFound())
            resetMails.add(key)
        }
        return Tasks.forResult(null)
    }

    fun fetchSignInMethodsForEmail(email: String): Task<SignInMethodQueryResult> {
        require(email.isNotEmpty()) { "Given String is empty or null" }
        val methods = synchronized(lock) {
            val key = emailKey(email) ?: return Tasks.forException(invalidEmail())
            if (byEmail.containsKey(key)) listOf(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD) else emptyList()
        }
        return Tasks.forResult(object : SignInMethodQueryResult {
            override val signInMethods: List<String> = methods
        })
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    // ---- test hooks (not in the SDK) ----

    /** Addresses a password-reset mail was sent to, oldest first. */
    val passwordResetEmails: List<String> get() = synchronized(lock) { resetMails.toList() }

    /** Addresses a verification mail was sent to, oldest first. */
    val verificationEmails: List<String> get() = synchronized(lock) { verificationMails.toList() }

    /** Forgets all accounts, mails, listeners and the signed-in user, without calling listeners. */
    fun resetForTests() {
        synchronized(lock) {
            byEmail.clear(); byUid.clear(); resetMails.clear(); verificationMails.clear(); signedIn = null
        }
        listeners.clear()
    }

    // ---- operations of FirebaseUser ----

    internal fun reauthenticate(user: FirebaseUser, credential: AuthCredential): Task<Void> {
        // Only e-mail credentials get past this cast; any other AuthCredential throws
        // ClassCastException here, while the SDK's reauthenticate takes credentials of every
        // provider it supports.
        val email = credential as EmailAuthCredential
        synchronized(lock) {
            val account = byUid[user.uid] ?: return Tasks.forException(userNotFound())
            if (emailKey(email.email) != account.email) {
                return Tasks.forException(
                    FirebaseAuthInvalidUserException(
                        "ERROR_USER_MISMATCH",
                        "The supplied credentials do not correspond to the previously signed in user."
                    )
                )
            }
            if (account.password != email.password) return Tasks.forException(wrongPassword())
            markSignedIn(user)
        }
        return Tasks.forResult(null)
    }

    internal fun updatePassword(user: FirebaseUser, password: String): Task<Void> {
        require(password.isNotEmpty()) { "Given String is empty or null" }
        synchronized(lock) {
            val account = byUid[user.uid] ?: return Tasks.forException(userNotFound())
            if (!isRecent(user)) return Tasks.forException(recentLoginRequired())
            if (password.length < MIN_PASSWORD) return Tasks.forException(weakPassword())
            account.password = password
            user.cachedToken = null
        }
        return Tasks.forResult(null)
    }

    internal fun deleteUser(user: FirebaseUser): Task<Void> {
        val wasCurrent = synchronized(lock) {
            val account = byUid[user.uid] ?: return Tasks.forException(userNotFound())
            if (!isRecent(user)) return Tasks.forException(recentLoginRequired())
            byUid.remove(account.uid)
            byEmail.remove(account.email)
            (signedIn?.uid == user.uid).also { if (it) signedIn = null }
        }
        if (wasCurrent) notifyListeners()
        return Tasks.forResult(null)
    }

    internal fun sendEmailVerification(user: FirebaseUser): Task<Void> {
        synchronized(lock) {
            val account = byUid[user.uid] ?: return Tasks.forException(userNotFound())
            verificationMails.add(account.email)
        }
        return Tasks.forResult(null)
    }

    internal fun idToken(user: FirebaseUser, forceRefresh: Boolean): Task<GetTokenResult> {
        val account = synchronized(lock) { byUid[user.uid] } ?: return Tasks.forException(userNotFound())
        val now = System.currentTimeMillis() / 1000
        val cached = user.cachedToken
        if (!forceRefresh && cached != null && (cached.claims["exp"] as Long) > now + TOKEN_REFRESH_MARGIN) {
            return Tasks.forResult(cached)
        }
        val project = runCatching { FirebaseApp.getInstance().options.projectId }.getOrNull() ?: "local-project"
        // email_verified is fixed at false, so sendEmailVerification only records the address and
        // no user ever becomes verified here, unlike the SDK, whose token follows the account's
        // verification state.
        val claims = linkedMapOf<String, Any>(
            "iss" to "https://securetoken.google.com/$project",
            "aud" to project,
            "auth_time" to user.authTimeSeconds,
            "user_id" to account.uid,
            "sub" to account.uid,
            "iat" to now,
            "exp" to now + TOKEN_LIFETIME,
            "email" to account.email,
            "email_verified" to false,
            "firebase" to mapOf(
                "identities" to mapOf("email" to listOf(account.email)),
                "sign_in_provider" to EmailAuthProvider.PROVIDER_ID,
            ),
        )
        // An unsecured JWT (RFC 7519 §6): header.payload. with an empty signature part.
        val header = JSONObject(mapOf("alg" to "none", "typ" to "JWT")).toString()
        // The SDK's ID tokens are RS256-signed by the service, so server code that checks
        // signatures, such as the Admin SDK's verifyIdToken, rejects the token built here.
        val token = "${base64Url(header)}.${base64Url(JSONObject(claims as Map<*, *>).toString())}."
        return Tasks.forResult(GetTokenResult(token, claims).also { user.cachedToken = it })
    }

    // ---- helpers ----

    private fun signIn(account: Account): FirebaseUser {
        val (user, changed) = synchronized(lock) {
            val current = signedIn
            if (current != null && current.uid == account.uid) {
                markSignedIn(current)
                current to false
            } else {
                FirebaseUser(this, account.uid, account.email).also { markSignedIn(it); signedIn = it } to true
            }
        }
        if (changed) notifyListeners()
        return user
    }

    private fun markSignedIn(user: FirebaseUser) {
        user.lastSignInAt = SystemClock.elapsedRealtime()
        user.authTimeSeconds = System.currentTimeMillis() / 1000
    }

    private fun isRecent(user: FirebaseUser) = SystemClock.elapsedRealtime() - user.lastSignInAt <= RECENT_LOGIN_MILLIS

    private fun notifyListeners() {
        for (listener in listeners) listener.onAuthStateChanged(this)
    }

    private fun result(user: FirebaseUser) = object : AuthResult {
        override val user: FirebaseUser = user
    }

    /** The lower-cased address, or null when it is not shaped like an e-mail address. */
    private fun emailKey(email: String): String? = email.trim().lowercase().takeIf { EMAIL.matches(it) }

    private fun newUid(): String {
        while (true) {
            val uid = String(CharArray(28) { UID_CHARS[random.nextInt(UID_CHARS.length)] })
            if (!byUid.containsKey(uid)) return uid
        }
    }

    private fun base64Url(json: String) =
        Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray(Charsets.UTF_8))

    private fun invalidEmail() =
        FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")

    private fun wrongPassword() = FirebaseAuthInvalidCredentialsException(
        "ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."
    )

    private fun weakPassword() = FirebaseAuthWeakPasswordException(
        "ERROR_WEAK_PASSWORD",
        "The given password is invalid. [ Password should be at least $MIN_PASSWORD characters ]",
        "Password should be at least $MIN_PASSWORD characters",
    )

    private fun userNotFound() = FirebaseAuthInvalidUserException(
        "ERROR_USER_NOT_FOUND",
        "There is no user record corresponding to this identifier. The user may have been deleted."
    )

    private fun recentLoginRequired() = FirebaseAuthRecentLoginRequiredException(
        "ERROR_REQUIRES_RECENT_LOGIN",
        "This operation is sensitive and requires recent authentication. Log in again before retrying this request."
    )

    companion object {
        private const val MIN_PASSWORD = 6
        private const val RECENT_LOGIN_MILLIS = 5 * 60 * 1000L
        private const val TOKEN_LIFETIME = 3600L
        private const val TOKEN_REFRESH_MARGIN = 300L
        private const val UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+$")
        private val instance = FirebaseAuth()

        // Unlike the SDK, whose getInstance() throws IllegalStateException when no default
        // FirebaseApp has been initialized, this stub hands out its single instance without
        // touching FirebaseApp, so code that skips initialization still runs here.
        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
