/*
 * Logs in with the current field values once both pass their checks. On success it triggers the
 * FCM token write and resets the start-up-flow progress stored in DataStore whenever the logged-in
 * uid differs from the stored one. It returns null, without calling the authenticator, when either
 * field fails. Unlike `validate`, this check does not publish any errors to the UI.
 */
package com.veldalio.radio.core.firebase.auth

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.veldalio.radio.core.models.classes.User
import com.veldalio.radio.core.models.enums.AuthenticationStatus
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import kotlinx.coroutines.flow.firstOrNull

class LANLoginSchema(
    private val authenticator: FirebaseAuthenticator,
    firebaseRepository: FirebaseRepository,
    private val pref: DataStore<Preferences>
) : LANBaseAccountSchema(authenticator, firebaseRepository) {

    suspend fun login(): Pair<AuthenticationStatus, User?>? {
        // Only checks the fields and leaves the published error lists unchanged.
        val canLogin = errorEmail(_email.value.currentState).isEmpty() &&
                errorPassword(_password.value.currentState).isEmpty()
        if (canLogin) {
            val loginResult = authenticator.login(
                email = _email.value.currentState,
                password = _password.value.currentState,
            )

            // The uid is looked up only when the result's second element is non-null; otherwise it
            // stays null and no token or preferences are touched.
            val uid = loginResult.second?.let { authenticator.findUid(it) }
            if (uid != null) updateFcmToken()
            // Reads one snapshot of the preferences. A missing key gives null, which counts as a
            // different user.
            val currentStartupFlowUid = pref.data.firstOrNull()?.get(AppDataStore.START_UP_FLOW)

            // A different user logged in: reset the start-up flow progress for them
            if (uid != null && currentStartupFlowUid != uid) {
                pref.edit {
                    it.remove(AppDataStore.NOTIFICATION_DONE_KEY)
                    it.remove(AppDataStore.INTEREST_DONE_KEY)
                    it[AppDataStore.START_UP_FLOW] = uid
                }
            }
            // The result is returned as is, whether or not a uid was found.
            return loginResult
        }
        return null
    }
}
