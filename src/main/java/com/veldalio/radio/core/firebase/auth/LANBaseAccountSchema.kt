/*
 * Holds an email field and a password field as state flows, each with its current text and a list
 * of errors. Typing updates the text, and the errors are recomputed and shown only by the focus
 * handlers or `validate`. Editing clears the errors once the input passes, but does not add new
 * ones. `validate` runs both focus checks and passes only when both error lists are empty.
 * Subclasses can override the password rules.
 */
package com.veldalio.radio.core.firebase.auth

import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

open class LANBaseAccountSchema(
    private val authenticator: FirebaseAuthenticator,
    val firebaseRepository: FirebaseRepository,
) : LANSchema() {

    protected val _email = MutableStateFlow(SchemaUiState())
    protected val _password = MutableStateFlow(SchemaUiState())
    val email: StateFlow<SchemaUiState> = _email
    val password: StateFlow<SchemaUiState> = _password

    /**
     * If the new text still fails, the old errors stay, so a message shows up only after focus but
     * goes away as soon as the text passes. For example, errors ["ugyldig e-postadresse"] followed
     * by typing a passing address gives an empty list.
     */
    fun updateEmail(email: String) {
        val error = errorEmail(email)
        _email.value = _email.value.copy(
            currentState = email,
            currentStateErrors = if (error.isEmpty()) mutableListOf() else _email.value.currentStateErrors
        )
    }

    fun onFocusEmail() {
        val error = errorEmail(_email.value.currentState)
        _email.value = _email.value.copy(
            currentStateErrors = error
        )
    }

    protected fun errorEmail(email: String): MutableList<String> {
        var error = mutableListOf<String>()
        if ((!email.isValidEmail())) {
            error.add("ugyldig e-postadresse")
        }
        return error
    }

    /**
     * Same keep-or-clear rule as `updateEmail`, using the overridable `errorPassword`.
     */
    open fun updatePassword(password: String) {
        val error = errorPassword(password)
        _password.value = _password.value.copy(
            currentState = password,
            currentStateErrors = if (error.isEmpty()) mutableListOf() else _password.value.currentStateErrors
        )
    }

    open fun onFocusPassword() {
        val error = errorPassword(_password.value.currentState)
        _password.value = _password.value.copy(
            currentStateErrors = error
        )
    }

    protected open fun errorPassword(password: String): MutableList<String> {
        val error = mutableListOf<String>()
        if (password.isBlank()) {
            error.add("Påkrevd")
        }
        return error
    }

    /**
     * Runs in a new IO scope that is not tied to any lifecycle, so this returns before the write
     * finishes. Nothing is written when the token is null.
     */
    protected fun updateFcmToken() {
        CoroutineScope(Dispatchers.IO).launch {
            val fcmToken = authenticator.getFcmToken()
            fcmToken?.let{
                firebaseRepository.writeFcmToken(it)
            }
        }
    }

    /**
     * Calls the focus handlers for their side effect, so both fields publish their errors before
     * the result is read.
     */
    override fun validate(): Boolean {
        onFocusEmail()
        onFocusPassword()
        return (_email.value.currentStateErrors.isEmpty()) && (_password.value.currentStateErrors.isEmpty())
    }

    /**
     * Resets only the password, so the email stays filled in.
     */
    override fun clear() {
        _password.value = SchemaUiState()
    }
}
