/*
 * Mirrors Firebase authentication changes into a state flow of user states that starts as unknown.
 * onStart registers the auth listener once and onStop removes it, with listenerStatus keeping both
 * calls idempotent. Each auth callback launches an IO coroutine that first joins the previously
 * recorded job, so emissions keep callback order. A non-anonymous user is emitted as signed in
 * only when calculateUid resolves a uid; that uid may come from a start-up value read from
 * DataStore.
 */
package com.veldalio.radio.core.firebase.user

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.auth
import com.veldalio.radio.core.firebase.repository.FirebaseSubscriptionRepositoryImpl.SubscriptionStatus
import com.veldalio.radio.core.firebase.utils.mapToUser
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.sealed.UserSignedOut
import com.veldalio.radio.core.sealed.UserUnknown
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class FirebaseUserRepositoryImpl(private val pref: DataStore<Preferences>) :
    FirebaseUserRepository {
    private var listenerStatus: SubscriptionStatus = SubscriptionStatus.INACTIVE

    /**
     * Holds UserUnknown until the first callback's coroutine emits, so getUserState can return
     * UserUnknown right after onStart.
     */
    private val currentUser: MutableStateFlow<FirebaseAuthUserState> = MutableStateFlow(UserUnknown)

    private val authStateChangedListener = FirebaseAuth.AuthStateListener { auth ->
        val authUser = auth.currentUser
        // The lock makes reading the previous job and storing the new one a single step, so each
        // coroutine chains onto exactly the one launched before it.
        synchronized(this@FirebaseUserRepositoryImpl) {
            val previous = job
            // A null or anonymous user falls through to the signed-out branch.
            if (authUser != null && !authUser.isAnonymous) {
                job = CoroutineScope(Dispatchers.IO).launch {
                    // Waits for the coroutine recorded last before reading the uid and
                    // emitting, so a later auth callback does not emit ahead of an earlier one
                    // already in progress.
                    previous?.join()
                    val calculatedUid = calculateUid(authUser)
                    // When no uid can be resolved, nothing is emitted and the flow keeps its last
                    // state.
                    if (calculatedUid != null) {
                        // MutableStateFlow drops a value equal to the current one, so collectors
                        // see only changes.
                        currentUser.emit(
                            UserSignedIn(
                                uid = calculatedUid,
                                user = authUser.mapToUser()
                            )
                        )
                    }
                }
            } else {
                job = CoroutineScope(Dispatchers.IO).launch {
                    previous?.join()
                    currentUser.emit(UserSignedOut)
                }
            }
        }
    }

    override fun onStart() {
        if (this.listenerStatus == SubscriptionStatus.INACTIVE) {
            Firebase.auth.addAuthStateListener(authStateChangedListener)
            this.listenerStatus = SubscriptionStatus.ACTIVE
        }
    }

    override fun onStop() {
        if (this.listenerStatus == SubscriptionStatus.ACTIVE) {
            this.listenerStatus = SubscriptionStatus.INACTIVE
            Firebase.auth.removeAuthStateListener(authStateChangedListener)
        }
    }

    override val user: Flow<FirebaseAuthUserState>
        get() = currentUser

    override fun getUserState(): FirebaseAuthUserState {
        return currentUser.value
    }

    var job: Job? = null

    private fun calculateUid(firebaseUser: FirebaseUser?): String? {
        // runBlocking blocks this IO thread until DataStore yields its first snapshot; the result
        // is null when the key is absent.
        val startUpUid: String? = runBlocking {
            pref.data.first()[AppDataStore.START_UP_FLOW]
        }

        // A blank Firebase uid is treated the same as a missing one.
        val fbnUid = firebaseUser?.uid?.let { uid ->
            if (uid.isNotBlank()) {
                uid
            } else {
                null
            }
        }

        // A Firebase uid containing "." falls back to the stored start-up uid
        return if (fbnUid == null) {
            null
        } else if (!fbnUid.contains(".")) {
            fbnUid
        } else {
            if (startUpUid.isNullOrBlank()) {
                null
            } else {
                // The stored uid is also rejected if it contains ".", so a returned uid never
                // contains one: Firebase "a.b" with stored "xyz" gives "xyz", and with stored
                // "x.y" gives null.
                if (startUpUid.contains(".")) {
                    return null
                } else {
                    return startUpUid
                }
            }
        }
    }
}
