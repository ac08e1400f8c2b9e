/*
 * Exposes schedule data from the Firebase Realtime Database "schedule" node as Kotlin StateFlows,
 * keyed by channel id. The two properties attach a child listener to the node, read a numeric
 * channel id from each child key, and send one-entry maps that scan merges into a growing map.
 * getScheduleById instead listens with a value listener to a single channel's "current" node. Each
 * flow adds its listener when collection starts and removes it in awaitClose, and stateIn shares
 * it on an IO scope only while it has subscribers.
 */
package com.veldalio.radio.core.firebase.schedule

import android.text.TextUtils
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.repositories.ScheduleMetadataRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn

class ScheduleMetadataRepositoryImpl(val database: FirebaseDatabase) :
    ScheduleMetadataRepository {
    /**
     * Because this is a getter, each read builds a new callbackFlow, listener and stateIn, so
     * separate reads do not share one upstream.
     */
    override val scheduleFlow: StateFlow<Map<Int, FirebaseScheduleData>> get() {
        return callbackFlow {
            val scheduleChildEventListener = object : ChildEventListener {
                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    this.childChangeOrAdded(snapshot)
                }

                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                    this.childChangeOrAdded(snapshot)
                }

                fun childChangeOrAdded(snapshot: DataSnapshot) {
                    val key = snapshot.key
                    // Takes the second "_" segment of the child key, so "channel_12" yields "12".
                    val channelId = key?.split("_")?.get(1)

                    // The digits check guards the toInt calls below.
                    if (channelId != null && TextUtils.isDigitsOnly(channelId)) {
                        val currentDataSnap = snapshot.child("current").children

                        for (snap in currentDataSnap) {
                            // Only entries that have their own "current" child are sent, each as
                            // its own single-entry map. If a channel has several such entries, the
                            // last one sent replaces the earlier ones in the merged map.
                            if (snap.hasChild("current")) {
                                val data = snap.getValue(FirebaseScheduleData::class.java)
                                data?.channelId = channelId.toInt()
                                if (data != null) {
                                    // trySend does not suspend, which suits this non-coroutine
                                    // callback. It returns a failure result instead of waiting,
                                    // and that result is ignored.
                                    trySend(mapOf(data.channelId to data))
                                }
                            }
                        }
                    }
                }

                // Removals, moves and cancellation are ignored, so a removed channel keeps its
                // last entry in the merged map.
                override fun onChildRemoved(snapshot: DataSnapshot) {}

                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

                override fun onCancelled(error: DatabaseError) {}
            }

            database.getReference("schedule").addChildEventListener(scheduleChildEventListener)
            // awaitClose keeps the producer open until the collector cancels, then detaches the
            // listener. Scan starts from an empty map and replaces entries by key: {1→A} + {1→B}
            // gives {1→B}.
            awaitClose {
                database.getReference("schedule")
                    .removeEventListener(scheduleChildEventListener)
            }
        }.scan(emptyMap<Int, FirebaseScheduleData>(), { acc, value ->
            acc + value
        }).stateIn(CoroutineScope(Dispatchers.IO), SharingStarted.WhileSubscribed(), emptyMap())
    }

    override val scheduleListFlow: StateFlow<Map<Int, List<FirebaseScheduleData>>> get() {
        return callbackFlow {
            val scheduleListChildEventListener = object : ChildEventListener {
                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    this.childChangeOrAdded(snapshot)
                }

                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                    this.childChangeOrAdded(snapshot)
                }

                fun childChangeOrAdded(snapshot: DataSnapshot) {
                    val key = snapshot.key
                    val channelId = key?.split("_")?.get(1)

                    if (channelId != null && TextUtils.isDigitsOnly(channelId)) {
                        // A fresh list is built on every event, so a channel's whole list is
                        // replaced rather than appended to. Unlike scheduleFlow, no "current"
                        // child filter is applied.
                        val scheduleList = ArrayList<FirebaseScheduleData>()
                        val currentDataSnap = snapshot.child("current").children

                        for(snap in currentDataSnap) {
                            val data = snap.getValue(FirebaseScheduleData::class.java)
                            data?.channelId = channelId.toInt()
                            if (data != null) {
                                scheduleList.add(data)
                            }
                        }
                        // The map entry is sent even when the list is empty.
                        trySend(mapOf(channelId.toInt() to scheduleList))
                    }
                }

                override fun onChildRemoved(snapshot: DataSnapshot) {}

                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

                override fun onCancelled(error: DatabaseError) {}
            }

            database.getReference("schedule").addChildEventListener(scheduleListChildEventListener)
            awaitClose {
                database.getReference("schedule")
                    .removeEventListener(scheduleListChildEventListener)
            }
        }.scan(emptyMap<Int, List<FirebaseScheduleData>>(), { acc, value ->
            acc + value
        }).stateIn(CoroutineScope(Dispatchers.IO), SharingStarted.WhileSubscribed(), emptyMap())
    }

    /**
     * The StateFlow starts as null, and after each data change it holds only the last child that
     * has a "current" child, in snapshot order.
     */
    override fun getScheduleById(id: Int): StateFlow<FirebaseScheduleData?> {
        return callbackFlow {
            val scheduleEventListener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    snapshot.children.forEach { snap ->
                        if (snap.hasChild("current")) {
                            val data = snap.getValue(FirebaseScheduleData::class.java)
                            data?.channelId = id
                            if (data != null) {
                                trySend(data)
                            }
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {}
            }

            // For id 3 the listener is attached to "schedule/channel_3/current". The same path is
            // rebuilt in awaitClose to remove the listener.
            database.getReference("schedule/channel_${id}/current").addValueEventListener(
                scheduleEventListener
            )
            awaitClose {
                database.getReference("schedule/channel_${id}/current")
                    .removeEventListener(scheduleEventListener)
            }
        }.stateIn(CoroutineScope(Dispatchers.IO), SharingStarted.WhileSubscribed(), null)
    }

}
