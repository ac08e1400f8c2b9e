/*
 * Room entity for the channels table, keyed by channelId, so each id holds one row.
 */
package com.veldalio.radio.core.database

import androidx.room.Entity

@Entity(
    tableName = "channels",
    primaryKeys = ["channelId"]
)
data class DatabaseChannel (
    val channelId: Int,
    val name: String,
    val mainColor: String,
    val policy: String,
    val jsonString: String,
    val stationType: String,
    val stationId: String,
    val nielsenChannelId: String
)
