package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import kotlinx.coroutines.flow.Flow

interface FirebaseUserRepository {

    fun getUserState(): FirebaseAuthUserState

    /**
     * onStart and onStop form a pair. user is a Flow, while getUserState returns a single
     * reading.
     */
    fun onStart()

    fun onStop()

    val user: Flow<FirebaseAuthUserState>
}
