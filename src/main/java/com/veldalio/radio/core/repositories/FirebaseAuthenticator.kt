package com.veldalio.radio.core.repositories

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.SignInMethodQueryResult
import com.veldalio.radio.core.models.classes.User
import com.veldalio.radio.core.models.enums.AuthenticationStatus
import kotlin.Pair

interface FirebaseAuthenticator {
    /**
     * Get an ID token.
     *
     *
     * If successful, returns an ID Token in its [result][Task.getResult]. If unsuccessful, the
     * Task returned will fail.
     */
    suspend fun getIdToken(forceRefresh: Boolean = false): Task<String>

    /**
     * Returns nothing, so callers get no success or failure result for the request.
     */
    fun sendPasswordResetEmail(email: String)

    /**
     * Update the current user's password.
     *
     * @param newPassword The user's new password.
     *
     * @return AuthenticationStatus as the result
     */
    suspend fun updatePassword(
        oldPassword: String,
        newPassword: String
    ): AuthenticationStatus

    /**
     * The second element is the Task itself, and it may be null.
     */
    suspend fun checkEmail(
        email: String
    ): Pair<AuthenticationStatus, Task<SignInMethodQueryResult>?>

    /**
     * Does not suspend, unlike both findUid overloads.
     */
    fun getLastUid(): String?

    /**
     * Get user profile information.
     *
     * @return The users profile information saved in the application.
     */
    fun getUser(): User?

    /**
     * Get email from the user.
     */
    fun getEmailFromUser(): String?

    /**
     * Logout the user.
     */
    fun logout()

    fun isUserLoggedIn(): Boolean
    /**
     * Failures are reported as an AuthenticationStatus rather than through a Task.
     */
    suspend fun reAuthenticate(password: String): AuthenticationStatus
    suspend fun deleteUser(): AuthenticationStatus
    suspend fun findUid(): String?
    /**
     * This overload takes an explicit User, while the other takes no argument.
     */
    suspend fun findUid(user: User?): String?

    /**
     * Get the FCM token.
     */
    suspend fun getFcmToken(): String?

    /**
     * Create the user so a login is possible.
     *
     * @param password A string value from the user
     *
     * @return AuthenticationStatus and the created user
     */
    suspend fun createAccount(email: String, password: String): Pair<AuthenticationStatus, User?>

    /**
     * Log in the user with email.
     *
     * @param password A string value from the user
     *
     * @return AuthenticationStatus and the logged in user
     */
    suspend fun login(email: String, password: String): Pair<AuthenticationStatus, User?>
}
