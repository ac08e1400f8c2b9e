/*
 * Re-authenticates the user with a password on an IO coroutine. The resulting status is published
 * together with its account-deletion text through endButtonClickStatus, which starts as Unknown
 * with empty text. Each validateUser call launches its own coroutine. Results arrive through
 * postValue because they are set off the main thread, and the coroutines end when the ViewModel is
 * cleared.
 */
package com.veldalio.radio.app.ui.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.veldalio.radio.core.models.enums.AuthenticationStatus
import com.veldalio.radio.core.models.enums.authenticationStatusToTextDeleteAccount
import com.veldalio.radio.core.repositories.FirebaseAuthenticator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EndAccountViewModel(private val authenticator: FirebaseAuthenticator) : ViewModel() {
    private val _endButtonClickStatus =
        MutableLiveData<Pair<AuthenticationStatus, String?>>(
            AuthenticationStatus.Unknown to ""
        )
    val endButtonClickStatus: LiveData<Pair<AuthenticationStatus, String?>>
        get() = _endButtonClickStatus

    private val _passwordChangeStatus = MutableLiveData<EditPasswordStatus>(EditPasswordStatus.None)
    val passwordChangeStatus: LiveData<EditPasswordStatus>
        get() = _passwordChangeStatus

    fun validateUser(password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val status = authenticator.reAuthenticate(password)
            _endButtonClickStatus.postValue(status to authenticationStatusToTextDeleteAccount(status))
        }
    }
}
