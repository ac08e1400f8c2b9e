/*
 * Implements FirebaseAuthenticator on top of FirebaseAuth. It reports the signed-in user, resolves
 * a uid, and runs password, account and sign-in operations, turning Firebase exceptions into
 * AuthenticationStatus values. A collector started at construction keeps currentUser in step with
 * FirebaseUserRepository.user. Most reads prefer that cached UserSignedIn state and fall back to
 * firebaseAuth.currentUser mapped through mapToUser. Network operations run inside
 * withTimeoutOrNull, so a timeout becomes TimedOut while other failures are mapped by exception
 * type. Uid lookup also reads the DataStore preferences and can fall back to the user_id claim of
 * an ID token.
 */
package com.veldalio.radio.core.firebase

import android.util.Patterns
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.auth.SignInMethodQueryResult
import com.google.firebase.auth.auth
import com.google.firebase.messaging.FirebaseMessaging
import com.veldalio.radio.core.firebase.utils.mapToUser
import com.veldalio.radio.core.models.classes.User
import com.veldalio.radio.core.models.enums.AuthenticationStatus
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.sealed.UserUnknown
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.tasks.await

/**
 * pref is read only by calculateUid. firebaseUserRepository only feeds currentUser. Some methods
 * call Firebase.auth or FirebaseAuth.getInstance() instead of the injected firebaseAuth.
 */
class FirebaseAuthenticatorImpl(
    private val pref: DataStore<Preferences>,
    private val firebaseUserRepository: FirebaseUserRepository,
    private val firebaseAuth: FirebaseAuth,
) : FirebaseAuthenticator {
    @Volatile
    private var currentUser: FirebaseAuthUserState = UserUnknown

    companion object {
        /**
         * Used by getFcmToken and getUidFromToken.
         */
        private const val millisInFuture = 30000L // 30 seconds timeout
        /**
         * Wraps updatePassword, reAuthenticate, deleteUser, createAccount, login and checkEmail.
         */
        private const val authTimeoutMillis = 15000L // 15 seconds timeout for auth operations
        /**
         * deleteUser compares User.id with this value and returns Unknown on a match, without
         * calling Firebase.
         */
        private const val GOOGLE_BOT_UID = "NPyegIDiCSUdLKDPPAC6kPt5gQV2"
    }

    init {
        // The scope is created here and held nowhere else, so the collection is not tied to any
        // caller's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            firebaseUserRepository
                .user
                .collect {
                    currentUser = it
                }
        }
    }

    /**
     * Passes the cached signed-in user, or the live Firebase user when the cache is not
     * UserSignedIn, to calculateUid.
     */
    override suspend fun findUid(): String? {
        val firebaseUser =
            when (val user = currentUser) {
                is UserSignedIn -> user.user
                else -> firebaseAuth.currentUser?.mapToUser()
            }

        return calculateUid(firebaseUser)
    }

    /**
     * Skips the lookup and resolves the uid of the given user. A null user goes straight to the
     * token fallback.
     */
    override suspend fun findUid(user: User?): String? = calculateUid(user)

    override fun getUser(): User? =
        when (val state = currentUser) {
            is UserSignedIn -> state.user
            else -> firebaseAuth.currentUser?.mapToUser()
        }

    override fun getLastUid(): String? = null

    override fun isUserLoggedIn(): Boolean {
        val currentUserValue =
            when (val state = currentUser) {
                is UserSignedIn -> state.user
                else -> firebaseAuth.currentUser?.mapToUser()
            }

        // Anonymous Firebase users count as not logged in, even though getUser still returns them.
        return currentUserValue != null && !currentUserValue.isAnonymous
    }

    override fun logout() = Firebase.auth.signOut()

    /**
     * Reads email straight from the FirebaseUser in the fallback, without mapping the whole user.
     */
    override fun getEmailFromUser(): String? =
        when (val user = currentUser) {
            is UserSignedIn -> user.user.email
            else -> firebaseAuth.currentUser?.email
        }

    /**
     * The returned Task is not observed, so the caller learns neither success nor failure.
     */
    override fun sendPasswordResetEmail(email: String) {
        Firebase.auth.sendPasswordResetEmail(email)
    }

    override suspend fun getIdToken(forceRefresh: Boolean): Task<String> {
        // Any state other than UserSignedIn yields a completed Task holding an empty string, even
        // if firebaseAuth has a user. A signed-in state with no FirebaseUser yields a Task with a
        // null token.
        if (currentUser !is UserSignedIn) return Tasks.forResult("")
        return try {
            val result =
                firebaseAuth.currentUser
                    ?.getIdToken(forceRefresh)
                    ?.await()
            // The token is fetched by suspending and then wrapped again in an already completed
            // Task, so callers never wait on it.
            Tasks.forResult(result?.token)
        } catch (e: Exception) {
            Tasks.forException<String>(e)
        }
    }

    override suspend fun updatePassword(
        oldPassword: String,
        newPassword: String,
    ): AuthenticationStatus {
        // A null from the timeout means TimedOut. Every branch inside yields a non-null status, so
        // null can only come from the timeout.
        return withTimeoutOrNull(authTimeoutMillis) {
            val currentUserValue =
                when (val state = currentUser) {
                    is UserSignedIn -> state.user
                    else -> Firebase.auth.currentUser?.mapToUser()
                }

            val email = currentUserValue?.email
            val fbUser = firebaseAuth.currentUser

            // Both a mapped user with an email and a live FirebaseUser are required, because the
            // credential needs the email and the calls run on fbUser.
            if (currentUserValue == null || email == null || fbUser == null) {
                AuthenticationStatus.Unknown
            } else {
                try {
                    // Firebase refuses updatePassword without a recent sign-in, so
                    // reauthentication must come first. If it fails, await() throws and the
                    // password is not changed.
                    val reAuthenticateTask =
                        fbUser.reauthenticate(EmailAuthProvider.getCredential(email, oldPassword))
                    reAuthenticateTask.await()

                    val updatePasswordTask = fbUser.updatePassword(newPassword)
                    updatePasswordTask.await()

                    // Each await() above throws on failure, so the checks here only run once both
                    // tasks have completed.
                    if (reAuthenticateTask.isSuccessful && updatePasswordTask.isSuccessful) {
                        AuthenticationStatus.Success
                    } else if (!reAuthenticateTask.isSuccessful) {
                        AuthenticationStatus.InvalidCredentials
                    } else {
                        AuthenticationStatus.Unknown
                    }
                } catch (e: Exception) {
                    // await() rethrows the Firebase failure itself, so the mapping inspects e.
                    if (e is CancellationException) throw e
                    // Each Firebase exception type maps to its own status, and anything else
                    // becomes Unknown.
                    when (e) {
                        is FirebaseAuthRecentLoginRequiredException -> AuthenticationStatus.LoginRequired
                        is FirebaseAuthWeakPasswordException -> AuthenticationStatus.WeakPassword
                        is FirebaseAuthInvalidCredentialsException -> AuthenticationStatus.InvalidCredentials
                        is FirebaseAuthInvalidUserException -> AuthenticationStatus.InvalidUser
                        is FirebaseTooManyRequestsException -> AuthenticationStatus.ToManyRequests
                        else -> AuthenticationStatus.Unknown
                    }
                }
            }
        } ?: AuthenticationStatus.TimedOut
    }

    /**
     * Uses the same flow as updatePassword without the password change. Callers can run it first
     * to refresh the recent-login window before sensitive calls such as deleteUser.
     */
    override suspend fun reAuthenticate(password: String): AuthenticationStatus {
        return withTimeoutOrNull(authTimeoutMillis) {
            val currentUserValue =
                when (val state = currentUser) {
                    is UserSignedIn -> state.user
                    else -> Firebase.auth.currentUser?.mapToUser()
                }

            val email = currentUserValue?.email
            val fbUser = firebaseAuth.currentUser

            if (currentUserValue == null || email == null || fbUser == null) {
                AuthenticationStatus.Unknown
            } else {
                try {
                    val reAuthenticateTask =
                        fbUser.reauthenticate(EmailAuthProvider.getCredential(email, password))
                    reAuthenticateTask.await()

                    if (reAuthenticateTask.isSuccessful) {
                        AuthenticationStatus.Success
                    } else {
                        AuthenticationStatus.Unknown
                    }
                } catch (e: Exception) {
                    // withTimeoutOrNull signals expiry with a TimeoutCancellationException.
                    // Without this rethrow, the timeout would be caught and mapped to Unknown
                    // instead of reaching the TimedOut fallback.
                    if (e is CancellationException) throw e
                    when (e) {
                        is FirebaseAuthRecentLoginRequiredException -> AuthenticationStatus.LoginRequired
                        is FirebaseAuthWeakPasswordException -> AuthenticationStatus.WeakPassword
                        is FirebaseAuthInvalidCredentialsException -> AuthenticationStatus.InvalidCredentials
                        is FirebaseAuthInvalidUserException -> AuthenticationStatus.InvalidUser
                        is FirebaseTooManyRequestsException -> AuthenticationStatus.ToManyRequests
                        else -> AuthenticationStatus.Unknown
                    }
                }
            }
        } ?: AuthenticationStatus.TimedOut
    }

    override suspend fun deleteUser(): AuthenticationStatus {
        return withTimeoutOrNull(authTimeoutMillis) {
            val currentUserValue =
                when (val state = currentUser) {
                    is UserSignedIn -> state.user
                    else -> Firebase.auth.currentUser?.mapToUser()
                }

            val fbUser = firebaseAuth.currentUser

            // A missing user, the GOOGLE_BOT_UID account or an absent FirebaseUser each return
            // Unknown without attempting deletion.
            if (currentUserValue == null || currentUserValue.id == GOOGLE_BOT_UID || fbUser == null) {
                AuthenticationStatus.Unknown
            } else {
                try {
                    val deleteTask = fbUser.delete()
                    deleteTask.await()

                    if (deleteTask.isSuccessful) {
                        AuthenticationStatus.Success
                    } else {
                        AuthenticationStatus.Unknown
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    // Only the exceptions that account deletion maps are listed here. Anything
                    // else, including weak-password or credential errors, becomes Unknown.
                    when (e) {
                        is FirebaseAuthRecentLoginRequiredException -> AuthenticationStatus.LoginRequired
                        is FirebaseAuthInvalidUserException -> AuthenticationStatus.InvalidUser
                        is FirebaseTooManyRequestsException -> AuthenticationStatus.ToManyRequests
                        else -> AuthenticationStatus.Unknown
                    }
                }
            }
        } ?: AuthenticationStatus.TimedOut
    }

    /**
     * Unlike login, this does not check the email format or password length locally. Firebase's
     * own errors decide, through the catch below.
     */
    override suspend fun createAccount(
        email: String,
        password: String,
    ): Pair<AuthenticationStatus, User?> {
        return withTimeoutOrNull(authTimeoutMillis) {
            try {
                val createUserTask =
                    FirebaseAuth
                        .getInstance()
                        .createUserWithEmailAndPassword(email, password)
                createUserTask.await()

                if (createUserTask.isSuccessful) {
                    // The verification email is sent without awaiting, so its failure does not
                    // change the returned status.
                    createUserTask.result.user
                        ?.sendEmailVerification()
                }
                if (createUserTask.isSuccessful) {
                    AuthenticationStatus.Success to createUserTask.result.user?.mapToUser()
                } else {
                    AuthenticationStatus.Unknown to null
                }
            } catch (e: Exception) {
                // The rethrow lets cancellation and the timeout propagate, so the outer fallback
                // can produce TimedOut.
                if (e is CancellationException) throw e
                val error =
                    when (e) {
                        is FirebaseAuthUserCollisionException -> AuthenticationStatus.EmailAlreadyInUse
                        is FirebaseAuthWeakPasswordException -> AuthenticationStatus.WeakPassword
                        else -> {
                            AuthenticationStatus.Unknown
                        }
                    }
                error to null
            }
        } ?: (AuthenticationStatus.TimedOut to null)
    }

    override suspend fun login(
        email: String,
        password: String,
    ): Pair<AuthenticationStatus, User?> {
        // These checks run before any network call. For example, a 5-character password such as
        // "abc12" returns WeakPassword at once, and "user@" fails the pattern and returns
        // EmailNotValid.
        if (!isValidEmail(email)) return AuthenticationStatus.EmailNotValid to null
        if (password.length < 6) return AuthenticationStatus.WeakPassword to null

        return withTimeoutOrNull(authTimeoutMillis) {
            try {
                val signInTask = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                signInTask.await()

                if (signInTask.isSuccessful) {
                    AuthenticationStatus.Success to signInTask.result.user?.mapToUser()
                } else {
                    AuthenticationStatus.Unknown to null
                }
            } catch (e: Exception) {
                // await() rethrows the Firebase failure itself, so the mapping inspects e.
                if (e is CancellationException) throw e
                val error =
                    when (e) {
                        is FirebaseAuthRecentLoginRequiredException -> AuthenticationStatus.LoginRequired
                        is FirebaseAuthWeakPasswordException -> AuthenticationStatus.WeakPassword
                        is FirebaseAuthInvalidCredentialsException -> AuthenticationStatus.InvalidCredentials
                        is FirebaseAuthInvalidUserException -> AuthenticationStatus.InvalidUser
                        is FirebaseTooManyRequestsException -> AuthenticationStatus.ToManyRequests
                        else -> {
                            AuthenticationStatus.Unknown
                        }
                    }
                error to null
            }
        } ?: (AuthenticationStatus.TimedOut to null)
    }

    /**
     * A null or empty string is rejected before the Android EMAIL_ADDRESS pattern is applied.
     */
    private fun isValidEmail(email: String?): Boolean =
        !email.isNullOrEmpty() &&
                Patterns.EMAIL_ADDRESS
                    .matcher(email)
                    .matches()

    /**
     * Here Tasks.await blocks the calling thread and throws an ExecutionException when the task
     * fails. That is why the mapping below looks at e.cause rather than at e.
     */
    @Deprecated("CheckEmail shouldn't be used anymore because of security reasons")
    override suspend fun checkEmail(email: String): Pair<AuthenticationStatus, Task<SignInMethodQueryResult>?> {
        // A blank email such as "   " returns EmptyCredentials before the format check, which
        // would otherwise report EmailNotValid.
        if (email.isBlank()) return AuthenticationStatus.EmptyCredentials to null
        if (!isValidEmail(email)) return AuthenticationStatus.EmailNotValid to null

        return withTimeoutOrNull(authTimeoutMillis) {
            try {
                val fetchTask = FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email)
                Tasks.await(fetchTask)

                if (fetchTask.isSuccessful) {
                    // On success, the completed Task itself is returned, and the caller reads the
                    // sign-in methods from its result.
                    AuthenticationStatus.Success to fetchTask
                } else {
                    AuthenticationStatus.Unknown to null
                }
            } catch (e: Exception) {
                val error =
                    if (e.cause is FirebaseAuthInvalidCredentialsException) {
                        AuthenticationStatus.InvalidCredentials
                    } else {
                        AuthenticationStatus.Unknown
                    }
                error to null
            }
        } ?: (AuthenticationStatus.TimedOut to null)
    }

    /**
     * Any exception while getting the messaging token becomes null. A timeout also gives null
     * through withTimeoutOrNull, so callers cannot tell the two apart.
     */
    override suspend fun getFcmToken(): String? =
        try {
            withTimeoutOrNull(millisInFuture) {
                Tasks.await(FirebaseMessaging.getInstance().token)
            }
        } catch (e: Exception) {
            null
        }

    /**
     * Picks the uid in order. It takes the user's id if it has no dot, otherwise the stored
     * START_UP_FLOW value if that has no dot, and otherwise the token claim. For example, id "abc"
     * returns "abc". Id "a.b" with a stored "xyz" returns "xyz". A null or blank id goes straight
     * to getUidFromToken.
     */
    private suspend fun calculateUid(firebaseUser: User?): String? {
        val preferences =
            pref.data
                .firstOrNull()
        // firstOrNull takes a single snapshot of the preferences, so later DataStore changes do
        // not affect this call.
        val lastUid = preferences?.get(AppDataStore.START_UP_FLOW)
        val userUid = firebaseUser?.id

        return when {
            userUid.isNullOrBlank() -> getUidFromToken()
            !userUid.contains(".") -> userUid
            !lastUid.isNullOrBlank() && !lastUid.contains(".") -> lastUid
            else -> getUidFromToken()
        }
    }

    private suspend fun getUidFromToken(): String? {
        // Without a live FirebaseUser there is no token to read, so the result is null.
        val fbUser = Firebase.auth.currentUser ?: return null
        return try {
            withTimeoutOrNull(millisInFuture) {
                // getIdToken(false) can reuse the cached token instead of forcing a refresh. Any
                // exception from the await is caught below and turned into null.
                val tokenResult = Tasks.await(fbUser.getIdToken(false))
                tokenResult.claims["user_id"].toString()
            }
        } catch (e: Exception) {
            null
        }
    }
}
