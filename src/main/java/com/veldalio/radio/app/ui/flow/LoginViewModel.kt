/*
 * Exposes a LANLoginSchema built from the injected authenticator, Firebase repository and
 * preferences store.
 */
package com.veldalio.radio.app.ui.flow

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel

import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.firebase.auth.LANLoginSchema
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository

class LoginViewModel(
    authenticator: FirebaseAuthenticator,
    val appRepository: AppRepository,
    val firebaseRepository: FirebaseRepository,
    val pref: DataStore<Preferences>
) : ViewModel() {
    /**
     * Built once per view model, and authenticator is kept only inside the schema.
     */
    val loginSchema = LANLoginSchema(authenticator, firebaseRepository, pref)
}
