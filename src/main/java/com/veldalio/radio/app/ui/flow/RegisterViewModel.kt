/*
 * Holds the state for registering a new user. It builds one register schema from the injected
 * authenticator, Firebase repository and preference store, and keeps a privacy-policy visibility
 * flag. The flag is public only as a read-only StateFlow.
 */
package com.veldalio.radio.app.ui.flow

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel

import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.firebase.auth.LANRegisterSchema
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import timber.log.Timber

/**
 * All states related to registering a new user
 */
class RegisterViewModel(authenticator: FirebaseAuthenticator, val appRepository: AppRepository, val firebaseRepository: FirebaseRepository, val pref: DataStore<Preferences>) : ViewModel() {
  val registerSchema = LANRegisterSchema(authenticator = authenticator, firebaseRepository = firebaseRepository, pref = pref)

  private val _showPrivacy = MutableStateFlow(false)
  val showPrivacy: StateFlow<Boolean> = _showPrivacy

  fun onPrivacyPolicyClicked() {
    Timber.i("PrivacyDialog: ${_showPrivacy.value}")
    // Each click flips the flag, so a second click hides the policy again. The log line above
    // records the value before the flip.
    _showPrivacy.value = !_showPrivacy.value
  }
}
