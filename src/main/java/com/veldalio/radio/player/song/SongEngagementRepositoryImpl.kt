/*
 * Builds a live state of the signed-in user's engagement with the song now streaming on a channel.
 * The user's auth state and the channel's stream are combined, and each new pair picks an inner
 * flow. flatMapLatest drops the previous inner flow, so a Realtime Database listener lives only
 * while its user and song are current. Errors go through a retry step and then become Failed, and
 * the result is shared as a StateFlow that starts as Unknown.
 */
package com.veldalio.radio.player.song

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.veldalio.radio.core.models.classes.engagement.SongEngagementModel
import com.veldalio.radio.core.repositories.DataStreamRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.sealed.UserSignedOut
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio
import com.veldalio.radio.core.sealed.engagement.player.Failed
import com.veldalio.radio.core.sealed.engagement.player.SignedOut
import com.veldalio.radio.core.sealed.engagement.player.SongEngagementState
import com.veldalio.radio.core.sealed.engagement.player.Success
import com.veldalio.radio.core.sealed.engagement.player.Unknown
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

class SongEngagementRepositoryImpl(
    private val userRepository: FirebaseUserRepository,
    private val dataStreamRepository: DataStreamRepository,
    internal val database: FirebaseDatabase
) : SongEngagementRepository {


    /**
     * Each call builds a new StateFlow in its own scope on Dispatchers.IO. The upstream runs only
     * while that StateFlow has subscribers.
     */
    override suspend fun getMusicMetadataFromDatabase(channel: Int): StateFlow<SongEngagementState> {
        // Only FirebaseAuthUserState values pass, so other emissions from the user flow never
        // reach combine.
        val user = userRepository.user.filterIsInstance<FirebaseAuthUserState>()
        val dataflow = dataStreamRepository.getDataForId(channel)
        return user.combine(
            dataflow
        ) { userState, streamedSong ->
            return@combine if (streamedSong is DataStreamOutputRadio && streamedSong.musicId.isNotBlank()) {
                if (userState is UserSignedIn) {
                    callbackFlow {

                        // The path is per user and per song: for example, uid "abc" and musicId
                        // "42" give users/abc/engagement/42.
                        val reference =
                            database.getReference("users/${userState.uid}/engagement/${streamedSong.musicId}")

                        val engagementEventListener = object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                val data = snapshot.getValue(SongEngagementModel::class.java)
                                Timber.tag("LikeButtons")
                                    .i("${data?.value}, ${userState.uid}, ${streamedSong.musicId}")
                                // A missing node deserializes to null and is reported as Success
                                // with a default model of (null, 0), not as a failure.
                                if (data != null) {
                                    trySend(Success(data))
                                } else {
                                    trySend(Success(SongEngagementModel(null, 0)))
                                }
                            }

                            override fun onCancelled(error: DatabaseError) {
                                // A database cancellation is emitted as Failed, and the
                                // callbackFlow itself stays open.
                                trySend(Failed)
                            }

                        }
                        reference.addValueEventListener(engagementEventListener)

                        // awaitClose keeps the callbackFlow open until its collector cancels, for
                        // example when flatMapLatest switches to a new user or song. The listener
                        // is removed at that point, so it doesn't keep firing for an abandoned
                        // path.
                        awaitClose {
                            reference.removeEventListener(engagementEventListener)
                        }
                    }

                } else if (userState == UserSignedOut) {
                    flowOf(SignedOut)
                } else {
                    flowOf(Unknown)
                }
            } else {
                flowOf(Unknown)
            }

        }
            .flatMapLatest { it }
            // Only NullPointerExceptions are retried, at most 10 times
            .retryWhen { cause, attempt ->
                delay(500)
                // The 500 ms delay runs before the check, so every error waits that long before it
                // is retried or reaches catch. attempt counts from 0.
                cause is NullPointerException && attempt <= 10
            }
            .catch { emit(Failed) }
            .stateIn(
                CoroutineScope(Dispatchers.IO),
                SharingStarted.WhileSubscribed(),
                Unknown
            )
    }
}
