/*
 * Validates an old and a new password, then asks the authenticator to change the password on an IO
 * coroutine and reports the outcome as a status and message pair. passwordChangeStatus works as a
 * busy flag: it goes to InProgress before the request and back to None afterwards, and
 * editPassword ignores calls while it is not None. The view observes editPasswordButtonClickStatus
 * and calls resetEditBtnStatus to return it to Unknown with empty text.
 */
package com.veldalio.radio.app.ui.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.veldalio.radio.core.models.enums.AuthenticationStatus
import com.veldalio.radio.core.models.enums.authenticationStatusToTextEditPassword
import com.veldalio.radio.core.repositories.FirebaseAuthenticator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class EditPasswordViewModel(private val authenticator: FirebaseAuthenticator) : ViewModel() {

    private val _passwordChangeStatus = MutableLiveData<EditPasswordStatus>(EditPasswordStatus.None)
    val passwordChangeStatus: LiveData<EditPasswordStatus>
        get() = _passwordChangeStatus

    /**
     * Holds the latest result and its user text. It starts as Unknown with empty text, and
     * resetEditBtnStatus restores that, so observers can tell when no result is pending.
     */
    private val _editPasswordButtonClickStatus =
        MutableLiveData<Pair<AuthenticationStatus, String?>>(
            AuthenticationStatus.Unknown to ""
        )
    val editPasswordButtonClickStatus: LiveData<Pair<AuthenticationStatus, String?>>
        get() = _editPasswordButtonClickStatus

    fun editPassword(oldPassword: String, newPassword: String, repeatNewPassword: String) {
        // Eight spaces pass the length regex, so the isBlank checks are still needed to reject a
        // blank new password. Every failure here posts the same length message.
        if ((!validPassword(newPassword) || newPassword.isBlank() || repeatNewPassword.isBlank()) || oldPassword.isBlank()) {
            _editPasswordButtonClickStatus.postValue(AuthenticationStatus.InvalidCredentials to "Passordet må minst ha 8 tegn")
            return
        }

        if (passwordChangeStatus.value == EditPasswordStatus.None) {

            if (oldPassword == newPassword) {
                _editPasswordButtonClickStatus.postValue(AuthenticationStatus.InvalidCredentials to "Nytt passord kan ikke være det samme som det gamle.")
                return
            }

            // This is set with value rather than postValue, so a second tap that arrives before
            // the coroutine runs already sees InProgress and is ignored.
            _passwordChangeStatus.value =
                EditPasswordStatus.InProgress

            viewModelScope.launch(Dispatchers.IO) {
                val status= authenticator.updatePassword(oldPassword, newPassword)
                Timber.i("AuthenticationType: ${status.name}")
                _editPasswordButtonClickStatus.postValue(status to authenticationStatusToTextEditPassword(status))
                // Returning to None after the result has been posted lets the next attempt
                // through.
                _passwordChangeStatus.postValue(EditPasswordStatus.None)
            }
        }
    }

    fun validPassword(passwordToValidate: String): Boolean {
        val regexIsStrong = REGEX_STRONG_PASSWORD.toRegex()
        return regexIsStrong.containsMatchIn(passwordToValidate)
    }

    fun validatePasswordsEqual(password: String, confirmPassword: String): Boolean {
        return password == confirmPassword
    }

    fun resetEditBtnStatus() {
        _editPasswordButtonClickStatus.postValue(AuthenticationStatus.Unknown to "")
    }

    companion object {
        private const val REGEX_STRONG_PASSWORD: String = "^.{8,}$"
    }
}
