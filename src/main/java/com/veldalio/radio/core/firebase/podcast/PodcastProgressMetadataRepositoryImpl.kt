/*
 * Publishes two per-user maps from Firebase Realtime Database, keyed by numeric episode id:
 * in-progress podcast progress and completed episodes. Both flows follow the auth state from the
 * user repository, and flatMapLatest starts a fresh callbackFlow for each signed-in user,
 * cancelling the previous one. Inside it, a one-time read seeds a local map; only then is a child
 * listener attached to apply adds, changes and removals. Every change sends an immutable copy of
 * the whole map. stateIn turns the result into a StateFlow on its own IO scope.
 */
package com.veldalio.radio.core.firebase.podcast

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.repositories.PodcastProgressMetadataRepository
import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.sealed.UserSignedOut
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

/**
 * Backs the progress and completed flows with the given database, selecting the subtree by the uid
 * from userRepository's signed-in state.
 */
class PodcastProgressMetadataRepositoryImpl constructor(
    val database: FirebaseDatabase,
    private val userRepository: FirebaseUserRepository
) : PodcastProgressMetadataRepository {

    /**
     * Observes all podcast progress for the currently signed-in Firebase user.
     *
     * Path in Firebase Realtime Database: /users/$uid/podcastProgress
     *
     * Emits a complete Map<episodeId, PodcastProgress> whenever the user changes
     * (sign-in, sign-out, or user switch) or when any progress data is updated in Firebase.
     *
     * - Initial call: fetches all current progress items at once, then sets up
     *   child listeners for granular add/change/remove events.
     * - Subsequent emissions: only the full updated map.
     *
     * The returned StateFlow is shared and cached while there is at least one subscriber.
     */
    override val progressFlow: StateFlow<Map<Int, PodcastProgress>?> get() {
        // Each read builds a separate StateFlow with its own scope and Firebase listeners, so
        // callers that want one shared stream must hold on to the returned instance.
        return userRepository.user
            .filterIsInstance<FirebaseAuthUserState>()
            .flatMapLatest { user ->
                when (user) {
                    is UserSignedIn -> callbackFlow {
                        // This map is owned by a single callbackFlow run and shared by both
                        // listeners below; a new user gets a new, empty map, so entries never
                        // carry over between accounts.
                        val currentProgressMap = mutableMapOf<Int, PodcastProgress>()
                        val userId = user.uid
                        // The uid is interpolated into the path, so for uid "u1" this reads
                        // "users/u1/podcastProgress".
                        val ref = database.getReference("users/$userId/podcastProgress")


                        val episodeProgressChildEventListener = object : ChildEventListener {

                            // Keys that do not parse as Int are skipped and nothing is sent. For
                            // example, key "42" with a valid value stores entry 42 and emits,
                            // while key "abc" is ignored.
                            private fun updateMapAndSend(
                                snapshot: DataSnapshot,
                                triggerRemoval: Boolean = false
                            ) {
                                val episodeId = snapshot.key?.toIntOrNull()
                                if (episodeId != null) {
                                    if (triggerRemoval) {
                                        currentProgressMap.remove(episodeId)
                                    } else {
                                        // If the value cannot be read as PodcastProgress, the map
                                        // is left unchanged, but the current map is still sent
                                        // below.
                                        val progress =
                                            snapshot.getValue(PodcastProgress::class.java)
                                        if (progress != null) {
                                            currentProgressMap[episodeId] = progress
                                        }
                                    }
                                    // Send an update with the current state after *any* single change.
                                    // Must send the full map because StateFlow expects a full state object
                                    trySend(currentProgressMap.toMap())
                                }
                            }

                            override fun onChildAdded(s: DataSnapshot, p: String?) {
                                updateMapAndSend(s)
                            }
                            override fun onChildChanged(s: DataSnapshot, p: String?) {
                                updateMapAndSend(s)
                            }
                            // Removal ignores the snapshot's value and only drops the key, so a
                            // removed entry disappears even if its data no longer deserializes.
                            override fun onChildRemoved(s: DataSnapshot) {
                                updateMapAndSend(s, true)
                            }
                            // A cancelled child listener sends nothing, so collectors keep the
                            // last map they saw.
                            override fun onCancelled(error: DatabaseError) {}
                            override fun onChildMoved(
                                s: DataSnapshot,
                                p: String?
                            ) {
                            }
                        }

                        // The one-time read loads every existing child before live updates start,
                        // so the first emission is a complete map rather than a series of partial
                        // ones.
                        val singleValueListener = object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                for (childSnapshot in snapshot.children) {
                                    val episodeId = childSnapshot.key?.toIntOrNull()
                                    val progress =
                                        childSnapshot.getValue(PodcastProgress::class.java)
                                    // Children with non-numeric keys or unreadable values are
                                    // skipped silently, and the rest of the initial load
                                    // continues.
                                    if (episodeId != null && progress != null) {
                                        currentProgressMap[episodeId] = progress
                                    }
                                }
                                // Must send the whole map after reading all initial data
                                trySend(currentProgressMap.toMap())

                                // Attaching here orders the work as seed first, then listen.
                                // Firebase replays onChildAdded for each existing child on attach,
                                // which re-stores the same entries and sends the map again;
                                // conflate lets a slow collector skip those intermediate copies.
                                ref.addChildEventListener(episodeProgressChildEventListener)
                            }

                            override fun onCancelled(error: DatabaseError) {
                                // A failed initial read emits null, the same value a signed-out
                                // user produces. The child listener is then never attached.
                                trySend(null)
                            }

                        }

                        // This starts the whole chain. Nothing is sent until the database answers,
                        // so the StateFlow's initial null stays visible until then.
                        ref.addListenerForSingleValueEvent(singleValueListener)

                        // awaitClose keeps the producer alive until flatMapLatest switches users
                        // or sharing stops; only then is the child listener detached.
                        awaitClose {
                            ref.removeEventListener(episodeProgressChildEventListener)
                        }
                    }.conflate()

                    // Signing out emits null, and flatMapLatest cancels the previous user's
                    // callbackFlow. With WhileSubscribed(5000) below, the upstream listeners stay
                    // attached for five seconds after the last subscriber leaves.
                    UserSignedOut -> flowOf(null)

                    else -> flowOf(null)
                }
            }.stateIn(
                scope = CoroutineScope(Dispatchers.IO),
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = null
            )
    }

    /**
     * Mirrors progressFlow for /users/$uid/podcastCompleted. It uses an empty map instead of
     * null when signed out or before data arrives. A failed initial read sends nothing, so the
     * flow keeps its last value.
     */
    override val completedFlow: StateFlow<Map<Int, PodcastProgress>> get() {
        return userRepository.user
            .filterIsInstance<FirebaseAuthUserState>()
            .flatMapLatest { user ->
                when (user) {

                    is UserSignedIn -> callbackFlow {
                        // Same per-run map ownership as in progressFlow, but scoped to the
                        // podcastCompleted subtree.
                        val currentProgressMap = mutableMapOf<Int, PodcastProgress>()
                        val userId = user.uid
                        val ref = database.getReference("users/$userId/podcastCompleted")

                        val episodeCompletedChildEventListener = object : ChildEventListener {
                            // Unlike progressFlow, an add with a non-numeric key or an unreadable
                            // value sends nothing, rather than resending the unchanged map.
                            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                                val episodeId = snapshot.key?.toIntOrNull()
                                val progress = snapshot.getValue(PodcastProgress::class.java)
                                if (episodeId != null && progress != null) {
                                    currentProgressMap[episodeId] = progress
                                    trySend(currentProgressMap.toMap())
                                }
                            }

                            // A change is handled the same way as an add: the entry is overwritten
                            // only when both the key and the value parse.
                            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                                val episodeId = snapshot.key?.toIntOrNull()
                                val progress = snapshot.getValue(PodcastProgress::class.java)
                                if (episodeId != null && progress != null) {
                                    currentProgressMap[episodeId] = progress
                                    trySend(currentProgressMap.toMap())
                                }
                            }

                            // The key is dropped and the map resent whenever the key parses,
                            // whatever the removed value held.
                            override fun onChildRemoved(snapshot: DataSnapshot) {
                                val episodeId = snapshot.key?.toIntOrNull()
                                if (episodeId != null) {
                                    currentProgressMap.remove(episodeId)
                                    trySend(currentProgressMap.toMap())
                                }
                            }

                            override fun onCancelled(error: DatabaseError) {}
                            override fun onChildMoved(s: DataSnapshot, n: String?) {}
                        }

                        val singleValueListener = object : ValueEventListener {
                            // The initial load uses the same skip rules as the child listener, so
                            // both paths accept the same entries.
                            override fun onDataChange(snapshot: DataSnapshot) {
                                // Load all initial values
                                for (childSnapshot in snapshot.children) {
                                    val episodeId = childSnapshot.key?.toIntOrNull()
                                    val progress = childSnapshot.getValue(PodcastProgress::class.java)
                                    if (episodeId != null && progress != null) {
                                        currentProgressMap[episodeId] = progress
                                    }
                                }
                                // An empty subtree still sends an empty map here, so collectors
                                // can tell "loaded with nothing" from "not loaded yet" only by
                                // timing, since both equal the initial value.
                                trySend(currentProgressMap.toMap())

                                // Keep listening for events
                                ref.addChildEventListener(episodeCompletedChildEventListener)
                            }

                            override fun onCancelled(error: DatabaseError) {
                            }
                        }

                        // The one-shot read runs first; the child listener is attached only inside
                        // its success callback.
                        ref.addListenerForSingleValueEvent(singleValueListener)

                        awaitClose {
                            ref.removeEventListener(episodeCompletedChildEventListener)
                        }
                    }.conflate()

                    // Signed-out and unrecognised states both map to an empty map, keeping this
                    // flow non-null throughout.
                    UserSignedOut -> flowOf(emptyMap())

                    else -> flowOf(emptyMap())
                }
            }.stateIn(
                scope = CoroutineScope(Dispatchers.IO),
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = emptyMap() // initial value should not be null
            )
    }
}
