/*
 * Turns the user's auth state into a live profile status. Each auth state picks an inner flow. A
 * signed-in user gets a Realtime Database listener on that user's profile path. A signed-out user
 * gets SignedOut, and any other auth state gets Unknown. Errors get a bounded retry and then
 * become Failed. The result is shared as a StateFlow that starts at Unknown.
 */
package com.veldalio.radio.core.firebase.profile

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.veldalio.radio.core.models.classes.Profile
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.repositories.ProfileStatusRepository
import com.veldalio.radio.core.sealed.Failed
import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import com.veldalio.radio.core.sealed.Loading
import com.veldalio.radio.core.sealed.ProfileStatusState
import com.veldalio.radio.core.sealed.SignedOut
import com.veldalio.radio.core.sealed.Success
import com.veldalio.radio.core.sealed.Unknown
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.sealed.UserSignedOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

class ProfileStatusRepositoryImpl(
    private val userRepository: FirebaseUserRepository,
    private val database: FirebaseDatabase,
) : ProfileStatusRepository {

    /**
     * Built once on first read as a StateFlow in its own IO scope. Collection starts only while
     * it has subscribers.
     */
    override val profileFlow: StateFlow<ProfileStatusState> by lazy {
        userRepository.user.filterIsInstance<FirebaseAuthUserState>()
            .transformLatest {
                // transformLatest cancels this inner flow when a newer auth state arrives, so a
                // sign-out or account switch ends the old listener.
                when (it) {
                    is UserSignedIn -> callbackFlow {
                        // Sent before the listener is attached, so subscribers see Loading until
                        // the first snapshot.
                        trySend(Loading)
                        val profileRef = database.getReference("users/${it.uid}/profile")
                        val profileEventListener = object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                // Fires with the current data and again on each change. getValue
                                // gives null when nothing is stored at the path, so Success can
                                // carry a null profile.
                                trySend(
                                    Success(snapshot.getValue(Profile::class.java))
                                )
                            }

                            override fun onCancelled(error: DatabaseError) {
                                trySend(Failed)
                            }
                        }
                        profileRef.addValueEventListener(profileEventListener)
                        // Holds the flow open until it is cancelled, then detaches the listener so
                        // it stops reporting an old uid.
                        awaitClose {
                            profileRef.removeEventListener(profileEventListener)
                        }
                    }

                    UserSignedOut -> flowOf(SignedOut)
                    else -> flowOf(Unknown)

                }.let { flow -> emitAll(flow) }
            }
            // TODO: Some people don't have profile created, check when they arrive (race condition)
            .retryWhen { cause, attempt ->
                delay(500)
                // The delay runs before the decision, so every error waits 500 ms. attempt starts
                // at 0, so a NullPointerException is retried up to 11 times, each retry
                // resubscribing to the user flow. Any other error, or a twelfth one, reaches catch
                // and becomes Failed.
                return@retryWhen cause is NullPointerException && attempt <= 10
            }
            .catch { emit(Failed) }
            .stateIn(
                CoroutineScope(Dispatchers.IO),
                SharingStarted.WhileSubscribed(),
                Unknown
            )

    }
}
