/*
 * Room DAO that reads channel rows with their streams and images, either as observable Flows or as
 * blocking lookups, and inserts each part separately with replace-on-conflict.
 */
package com.veldalio.radio.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.veldalio.radio.core.network.model.ChannelImages
import com.veldalio.radio.core.network.model.ChannelStreams
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDao{

    /**
     * Room re-emits whenever the channels table changes, so collectors see later saves.
     */
    @Transaction
    @Query("SELECT * FROM channels")
    fun loadChannels() : Flow<List<ChannelAndStreams>>

    /**
     * This is a non-suspending one-shot read, which Room rejects on the main thread by default.
     */
    @Transaction
    @Query("SELECT * FROM channels")
    fun loadChannelsOnce() : List<ChannelAndStreams>

    @Query("SELECT * FROM channels WHERE channelId = :channelId")
    fun getChannelBasedOnId(channelId: Int): ChannelAndStreams

    @Query("SELECT * FROM channels WHERE channelId = :channelId")
    fun isChannel(channelId: Int): Boolean

    @Transaction
    @Query("SELECT * FROM channels WHERE channelId = :channelId")
    fun loadChannelBasedOnId(channelId: Int): Flow<ChannelAndStreams>

    /**
     * REPLACE deletes any row with the same primary key, then inserts; the three saves are
     * independent inserts.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(channel: DatabaseChannel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(streams: ChannelStreams)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(images: ChannelImages)

}
