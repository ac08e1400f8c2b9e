/*
 * Exposes per-channel metadata from the Firebase Realtime Database "metadata" node as Kotlin
 * flows. getChannelsFlow registers a child listener on the whole node, turns each added or changed
 * child into a one-entry map keyed by channel id, and folds those into a growing map published as
 * a StateFlow. getChannelsFlowById instead listens to a single channel's "current" value and emits
 * each decoded snapshot. In both, the listener is added when collection starts and removed in
 * awaitClose when the collector cancels.
 */
package com.veldalio.radio.core.firebase.channel

import android.text.TextUtils
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.core.repositories.ChannelMetadataRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn

class ChannelMetadataRepositoryImpl(
    private val database: FirebaseDatabase
) : ChannelMetadataRepository {
    /**
     * Each call builds a new StateFlow whose first value is an empty map. WhileSubscribed with no
     * timeout detaches the Firebase listener as soon as the last subscriber leaves. scan merges
     * the one-entry maps so that a newer entry for an id replaces the older one. For example, {3
     * to a} + {7 to b} gives both entries, and a later {7 to c} replaces b.
     */
    override fun getChannelsFlow(): StateFlow<Map<Int, FirebaseData>> {
        return callbackFlow<Map<Int, FirebaseData>> {
            val channelChildEventListener = object : ChildEventListener {
                private fun childChangeOrAdded(snapshot: DataSnapshot) {
                    // Child keys have the form "<prefix>_<channelId>"
                    val rawIdString: String? = snapshot.key
                        ?.split("_")
                        ?.get(1)

                    // Keys whose second "_" segment is not made only of digits are skipped, so no
                    // entry is emitted for them.
                    if (rawIdString == null || !TextUtils.isDigitsOnly(rawIdString)) {
                        return
                    }

                    // Children whose "current" value cannot be decoded into FirebaseData are
                    // dropped.
                    val firebaseData =
                        snapshot.child("current").getValue(FirebaseData::class.java) ?: return
                    // The id comes from the key, not from the stored data, and overwrites whatever
                    // channelId held. For example, key "channel_7" yields 7 and sends {7 to data}.
                    firebaseData.channelId = rawIdString.toInt()
                    // trySend never suspends; if the flow's buffer is full, the update is lost
                    // rather than waited on.
                    trySend(mapOf(firebaseData.channelId to firebaseData))
                }

                override fun onChildAdded(
                    snapshot: DataSnapshot,
                    previousChildName: String?
                ) = childChangeOrAdded(snapshot)

                override fun onChildChanged(
                    snapshot: DataSnapshot,
                    previousChildName: String?
                ) = childChangeOrAdded(snapshot)

                // Removal, move and cancellation are ignored, so a deleted channel stays in the
                // accumulated map. A database error also leaves the flow open without emitting
                // anything.
                override fun onChildRemoved(snapshot: DataSnapshot) = Unit
                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) = Unit
                override fun onCancelled(error: DatabaseError) = Unit
            }

            database.getReference("metadata")
                .addChildEventListener(channelChildEventListener)
            // awaitClose keeps the producer alive until the collector cancels, then detaches this
            // same listener instance.
            awaitClose {
                database.getReference("metadata")
                    .removeEventListener(channelChildEventListener)
            }
        }.scan(
            emptyMap<Int, FirebaseData>()
        ) { acc, value ->
            // Merge each single-channel update into the accumulated map
            acc + value
        }.stateIn(
            scope = CoroutineScope(Dispatchers.IO),
            SharingStarted.WhileSubscribed(),
            initialValue = emptyMap()
        )
    }

    /**
     * This flow is cold, so each collector adds its own listener to metadata/channel_<id>/current.
     */
    override fun getChannelsFlowById(id: Int): Flow<FirebaseData> {
        return callbackFlow<FirebaseData> {
            val channelChildEventListener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing node decodes to null and emits nothing; otherwise channelId is set
                    // from the requested id.
                    snapshot.getValue(FirebaseData::class.java)?.let { firebaseData ->
                        firebaseData.channelId = id
                        trySend(firebaseData)
                    }
                }

                override fun onCancelled(error: DatabaseError) = Unit
            }

            database.getReference("metadata/channel_$id/current")
                .addValueEventListener(channelChildEventListener)
            awaitClose {
                database.getReference("metadata/channel_$id/current")
                    .removeEventListener(channelChildEventListener)
            }
        }
    }
}
