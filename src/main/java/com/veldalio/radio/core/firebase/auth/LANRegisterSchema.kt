/*
 * Holds the state of an account-registration form. It extends the shared account schema with a
 * confirm-password field, a privacy-consent checkbox and a flag that is true while creation runs.
 * Update methods store the typed text and either keep or clear the existing errors, while focus
 * methods recompute the errors shown. Both kinds of method write to StateFlows the UI observes.
 * createAccount checks every field again and asks the authenticator to create the account. On
 * success it refreshes the FCM token, records the email and syncs the start-up flow stored in
 * DataStore.
 */
package com.veldalio.radio.core.firebase.auth

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.veldalio.radio.core.models.enums.AuthenticationStatus
import com.veldalio.radio.core.models.enums.authenticationStatusToTextCreateAccount
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull

class LANRegisterSchema(
    private val authenticator: FirebaseAuthenticator,
    firebaseRepository: FirebaseRepository,
    private val pref: DataStore<Preferences>
) : LANBaseAccountSchema(
    authenticator = authenticator,
    firebaseRepository = firebaseRepository
) {
    private val _confirmPassword = MutableStateFlow(SchemaUiState())
    private val _readPrivacy = MutableStateFlow(SchemaUiStateBoolean())
    val confirmPassword: StateFlow<SchemaUiState> = _confirmPassword
    val readPrivacy: StateFlow<SchemaUiStateBoolean> = _readPrivacy
    /**
     * True from the start of createAccount until each of its return paths resets it.
     */
    private val _statusCreatingAnAccount: MutableLiveData<Boolean> = MutableLiveData(false)
    val statusCreatingAnAccount: LiveData<Boolean> = _statusCreatingAnAccount

    /**
     * Posts true only when the current value is false; postValue allows the call from a background
     * coroutine.
     */
    private fun setCreatingAccount() {
        if (statusCreatingAnAccount.value == false) {
            _statusCreatingAnAccount.postValue(true)
        }
    }

    private fun finishedCreatingAccount() {
        if (statusCreatingAnAccount.value == true) {
            _statusCreatingAnAccount.postValue(false)
        }
    }

    /**
     * Keeps the previous error list while the new text is still invalid and empties it once it is
     * valid. Errors therefore disappear as soon as the input is fixed, but new ones appear only
     * through onFocusPassword.
     */
    override fun updatePassword(password: String) {
        val invalidPassword = errorPassword(password).isNotEmpty()
        _password.value = _password.value.copy(
            password, if (invalidPassword) _password.value.currentStateErrors
            else mutableListOf()
        )
    }

    override fun onFocusPassword() {
        val errors = errorPassword(_password.value.currentState)
        _password.value =
            _password.value.copy(_password.value.currentState, errors)
    }

    /**
     * Combines both checks. With password abcdefgh and confirmation abcdefgi, only the mismatch
     * message appears. With an empty confirmation, the required, weak-password and mismatch
     * messages all appear.
     */
    fun onFocusConfirmedPassword() {
        val errors = errorPassword(_confirmPassword.value.currentState) +
                errorPasswordsDoesNotMatch(_confirmPassword.value.currentState)
        _confirmPassword.value =
            _confirmPassword.value.copy(_confirmPassword.value.currentState, errors.toMutableList())
    }

    override fun errorPassword(password: String): MutableList<String> {
        val listErrors: MutableList<String> = mutableListOf()
        // A blank password gets two messages, because it also fails the length check below.
        if (password.isBlank()) {
            listErrors.add("Påkrevd")
        }
        if (!validPassword(password)) {
            listErrors.add(authenticationStatusToTextCreateAccount(AuthenticationStatus.WeakPassword))
        }
        return listErrors
    }

    private fun errorPasswordsDoesNotMatch(confirmedPassword: String): List<String> {
        val listErrors: MutableList<String> = mutableListOf()
        // Exact comparison against the current main password, so case and whitespace count.
        if (_password.value.currentState != confirmedPassword) {
            listErrors.add("Passordene matcher ikke.")
        }
        return listErrors
    }

    /**
     * Same keep-or-clear rule as updatePassword, applied to both the strength check and the match
     * against the main password.
     */
    fun updateConfirmPassword(password: String) {
        val invalidPassword = errorPassword(password).isNotEmpty()
        val passwordsDoesNotMatch = errorPasswordsDoesNotMatch(password).isNotEmpty()
        _confirmPassword.value = _confirmPassword.value.copy(
            password, if (invalidPassword || passwordsDoesNotMatch) _confirmPassword.value.currentStateErrors else mutableListOf()
        )
    }

    fun updateCheck(check: Boolean) {
        // Any consent error is cleared on every toggle, including unchecking.
        _readPrivacy.value = _readPrivacy.value.copy(check, mutableListOf())
    }

    suspend fun createAccount(): AuthenticationStatus {
        setCreatingAccount()
        val errorEmail = errorEmail(_email.value.currentState)
        val passwordErrors = errorPassword(_password.value.currentState)
        val confirmedPasswordErrors = errorPassword(_confirmPassword.value.currentState)
        val passwordsDoesNotMatch = errorPasswordsDoesNotMatch(_confirmPassword.value.currentState)

        // If any field fails or consent is missing, returns InvalidCredentials without calling the
        // authenticator. Only the consent field gets a new message here; the other fields keep the
        // errors already shown.
        if (errorEmail.isNotEmpty() || passwordErrors.isNotEmpty() || confirmedPasswordErrors.isNotEmpty() || !_readPrivacy.value.currentState || passwordsDoesNotMatch.isNotEmpty()) {
            if (!_readPrivacy.value.currentState) {
                _readPrivacy.value =
                    _readPrivacy.value.copy(
                        false, listOf("Du må lese og godkjenne personvernerklæringen.").toMutableList()
                    )
            }
            // Resets the in-progress flag directly before this early return.
            _statusCreatingAnAccount.postValue(false)
            return AuthenticationStatus.InvalidCredentials
        }

        val (authenticationStatus, user) = authenticator.createAccount(
            _email.value.currentState, _password.value.currentState
        )

        var startUpFlow: String? = null

        when (authenticationStatus) {
            AuthenticationStatus.Success -> {
                if (user != null) {
                    updateFcmToken()
                    user.email?.let {
                        firebaseRepository.writeToUserProfileOnlyEmailWhenCreationOfAccount(it)
                    }
                }
                // Without a user, startUpFlow stays null and the DataStore step below is skipped.
                user?.let {
                    startUpFlow = authenticator.findUid(user)
                }
            }

            else -> {
                // Any non-success status is returned unchanged after the flag is reset.
                finishedCreatingAccount()
                return authenticationStatus
            }
        }

        // Reads the first emitted preferences snapshot, or null if there is none.
        val startFlowPreference = pref.data.firstOrNull()?.get(AppDataStore.START_UP_FLOW)
        // When the account's flow differs from the stored one, the notification and interest
        // completion keys are removed in the same edit that saves the new flow.
        if (startUpFlow != null && startFlowPreference != startUpFlow) {
            pref.edit { preferences ->
                preferences.remove(AppDataStore.NOTIFICATION_DONE_KEY)
                preferences.remove(AppDataStore.INTEREST_DONE_KEY)
                preferences[AppDataStore.START_UP_FLOW] = startUpFlow!!
            }
        }
        finishedCreatingAccount()
        return authenticationStatus
    }

    /**
     * Checks the email and both password fields, but not the privacy checkbox.
     */
    override fun validate() =
        errorEmail(_email.value.currentState).isEmpty() &&
                errorPassword(_password.value.currentState).isEmpty() &&
                errorPassword(_confirmPassword.value.currentState).isEmpty() &&
                errorPasswordsDoesNotMatch(_confirmPassword.value.currentState).isEmpty()

    /**
     * Resets the password, confirmation and consent; the email field is left as it is.
     */
    override fun clear() {
        _password.value = SchemaUiState()
        _confirmPassword.value = SchemaUiState()
        _readPrivacy.value = SchemaUiStateBoolean()
    }
}
