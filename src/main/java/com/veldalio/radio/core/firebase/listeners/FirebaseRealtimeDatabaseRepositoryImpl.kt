/*
 * Reads channel metadata and schedule entries from Firebase Realtime Database at paths built from
 * the channel id. The two suspend functions each read one snapshot and map it to a model.
 * getMetadataFromDatabase instead streams every change at the metadata path until its collector
 * stops.
 */
package com.veldalio.radio.core.firebase.listeners

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.veldalio.radio.core.firebase.utils.awaitSingle
import com.veldalio.radio.core.firebase.utils.awaitsSingle
import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.repositories.FirebaseRealtimeDatabaseRepository

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Implementation of [FirebaseRealtimeDatabaseRepository] for handling Realtime Database listeners
 */
class FirebaseRealtimeDatabaseRepositoryImpl(
    private val database: FirebaseDatabase
) : FirebaseRealtimeDatabaseRepository {

    override suspend fun getChannelMetadata(channelId: Int): FirebaseData? {
        val snapshot = database.getReference("metadata/channel_$channelId/current")
            .awaitSingle()
        // If the snapshot can't be mapped to FirebaseData, the exception is caught and null is
        // returned, so callers can't tell a bad record from a missing one.
        return try {
            snapshot.getValue(FirebaseData::class.java).also {
                Log.i("metadataTIKTOK:", "$it, $channelId")
            }
        } catch (_: Exception) {
            null
        }
    }

    override suspend fun getScheduledMetadata(channelId: Int): FirebaseScheduleData? {
        val snapshot = database.getReference("schedule/channel_$channelId/current")
            .awaitsSingle()
        // A null snapshot skips the loop and falls through to return null.
        snapshot?.children?.forEach {
            // Only the first child that itself has a "current" child is mapped and returned, and
            // the rest are not examined.
            if (it.hasChild("current")) {
                // GET OUT OF LOOP AFTER HAVING FOUND SCHEDULED METADATA
                return it.getValue(FirebaseScheduleData::class.java)
            }
        }
        return null
    }

    override fun getMetadataFromDatabase(channelId: Int): Flow<FirebaseData> = callbackFlow {
        val eventListener = object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    val data = dataSnapshot.getValue(FirebaseData::class.java)
                    if (data != null) {
                        // Null data and mapping failures are dropped, so one bad update doesn't
                        // end the stream. The result of trySend is ignored.
                        trySend(data)
                    }
                } catch (_: Exception) {
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // Closing with the error ends the flow with an exception for the collector.
                close(databaseError.toException())
            }
        }

        val reference = database.getReference("metadata/channel_$channelId/current")
        val listener = reference.addValueEventListener(eventListener)

        // Keeps the flow open until it is cancelled or closed, then removes the listener so
        // updates stop.
        awaitClose {
            reference.removeEventListener(listener)
        }
    }
}
