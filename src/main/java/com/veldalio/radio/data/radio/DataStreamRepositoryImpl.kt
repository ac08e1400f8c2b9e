/*
 * Builds the flows that tell the UI what to show for one radio channel or for whatever item is
 * active. Both base methods combine the filtered playback state, the latest played or current item
 * from storage and the cast flag, then map each triple to a DataStreamType. distinctUntilChanged
 * and flatMapLatest then swap in a new inner flow only when that type changes, and the previous
 * one is cancelled. getDetailedDataForId stacks on getDataForId, adding the matching channel and
 * its schedule.
 */
package com.veldalio.radio.data.radio

import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.UnWiredPlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.repositories.CastSessionRepository
import com.veldalio.radio.core.repositories.ChannelMetadataRepository
import com.veldalio.radio.core.repositories.DataStreamRepository
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import com.veldalio.radio.core.repositories.ScheduleMetadataRepository
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadioDetailed
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import com.veldalio.radio.core.sealed.data_stream_type.LiveRadio
import com.veldalio.radio.core.sealed.data_stream_type.OfflineRadio
import com.veldalio.radio.core.sealed.data_stream_type.Podcast
import com.veldalio.radio.core.sealed.data_stream_type.Unknown

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transform

/**
 * The class keeps no mutable state of its own, and every output is derived from the injected
 * repositories. Its own instance is handed to several helper calls below.
 */
class DataStreamRepositoryImpl(
    internal val musicServiceConnection: NewMusicServiceConnection,
    private val storage: PersistentStorageRecent,
    internal val channelMetadataRepository: ChannelMetadataRepository,
    private val scheduleMetadataRepository: ScheduleMetadataRepository,
    private val appRepository: AppRepository,
    private val castSessionRepository: CastSessionRepository
) : DataStreamRepository {

    /***
     * Playback state of the app, only changing when state or playWhenReady changes
     */
    private val playbackStateFlow = musicServiceConnection.playbackState.distinctUntilChanged { previous, new ->
        previous.state == new.state && previous.playWhenReady == new.playWhenReady
    }

    /**
     * combine emits only once each of the three sources has emitted, then again on any new value.
     * For example, with playWhenReady true, state 3, no casting and a stored radio on channel 7,
     * id 7 gives LiveRadio. Id 5 gives OfflineRadio for channel 5, which still carries channel 7's
     * metadata.
     */
    override suspend fun getDataForId(id: Int) : Flow<DataStreamOutput> {
        return combine(
            playbackStateFlow,
            storage.getLatestLastPlayedOrCurrentRadio().distinctUntilChanged(),
            castSessionRepository.isCastingFlow()
        ) { playbackState: PlaybackState,
            metadata: PlayableMetadata?,
            isCasting: Boolean ->
            val dataStreamType: DataStreamType = when (metadata) {
                is RadioPlayableMetadata -> {
                    // A radio counts as live only if it is the channel asked for. Otherwise the
                    // requested channel is shown as offline, with its own metadata.
                    val isSameRadio = metadata.channelId == id
                    // state 3 is ready, state 2 is buffering
                    val isAlive = playbackState.playWhenReady
                        && (playbackState.state == 3 || playbackState.state == 2)
                        && !isCasting && isSameRadio

                    if (isAlive) {
                        // LiveRadio carries the nowPlaying flow, so a live view follows each new
                        // item without this flow being rebuilt.
                        LiveRadio(musicServiceConnection.nowPlaying, metadata)
                    } else {
                        // The channel flow is looked up by the requested id, not by
                        // metadata.channelId, so the view shows the channel that was asked for.
                        OfflineRadio(channelMetadataRepository.getChannelsFlowById(id), metadata)
                    }
                }
                // What plays is no radio: the channel asked for is offline, with its own metadata.
                is UnWiredPlayableMetadata -> getDataForIdStreamType(playbackState, metadata, isCasting, id, this@DataStreamRepositoryImpl)
                else -> {
                    // A null metadata, when storage holds nothing yet, also lands here.
                    Unknown(musicServiceConnection.nowPlaying)
                }
            }
            // The following distinctUntilChanged uses DataStreamType equality, so an output equal
            // to the previous one keeps the current inner flow running instead of restarting it.
            return@combine dataStreamType
        }.distinctUntilChanged()
            .flatMapLatest { dataStreamType ->
                flow {
                    // flatMapLatest cancels this block when a newer type arrives, so the helper's
                    // emissions always belong to the latest type.
                    getDataForIdFlatMapLatest(dataStreamType, id, this@DataStreamRepositoryImpl)
                }
            }
    }

    override suspend fun getDetailedDataForId(id: Int): Flow<DataStreamOutputRadioDetailed> {
        // A null list and an empty list both emit nothing, so the combine below stays silent until
        // a non-empty channel list exists.
        val channelFlow = appRepository.channelsByFlow.transform { content ->
            content ?: return@transform

            val channel = content.find { channel ->
                channel.id == id
            }

            // Falls back to the first channel when none matches the id
            if (channel == null && content.isNotEmpty()) {
                // With channels [4, 9] and id 6, no channel matches, so channel 4 is emitted.
                emit(content[0])
            } else if (channel != null) {
                emit(channel)
            }
        }
        // Each new value from any of the three flows re-runs the combiner with the latest values
        // of the other two.
        return combine(
            getDataForId(id),
            channelFlow,
            scheduleMetadataRepository.getScheduleById(id)
        ) { dataStreamOutput, detailsTemp, schedule ->

            // Outputs that are not radio outputs give null and are left out.
            return@combine DetailedDataCombiner()(
                dataStreamOutput,
                detailsTemp,
                schedule
            )
        }.filterNotNull()
    }

    /**
     * Emits the output for the currently playing or the last played item
     */
    override suspend fun getDataForActiveData(): Flow<DataStreamOutput> {
        // Unlike getDataForId, this is not tied to an id: a radio output uses the channelId from
        // the stored metadata itself.
        return combine(
            playbackStateFlow,
            storage.getLatestLastPlayedOrCurrentRadio().distinctUntilChanged(),
            castSessionRepository.isCastingFlow()
        ) { playbackState: PlaybackState,
            metadata: PlayableMetadata?,
            isCasting : Boolean ->
            val dataStreamType: DataStreamType = if (playbackState.playWhenReady) {
                when (metadata) {
                    is RadioPlayableMetadata -> {
                        // state 3 is ready, state 2 is buffering
                        if (playbackState.state == 3 || playbackState.state == 2) {
                            // While casting, the local player is not what is heard, so a playing
                            // radio is shown as offline.
                            if(!isCasting) {
                                LiveRadio(musicServiceConnection.nowPlaying, metadata)
                            }else{
                                OfflineRadio(channelMetadataRepository.getChannelsFlowById(metadata.channelId),metadata)
                            }
                        } else {
                            // Reached when play is requested but the player is neither ready nor
                            // buffering, for example idle or ended.
                            OfflineRadio(channelMetadataRepository.getChannelsFlowById(metadata.channelId),metadata)
                        }
                    }
                    is UnWiredPlayableMetadata -> {
                        if (playbackState.state == 3 || playbackState.state == 2) {
                            Podcast(musicServiceConnection.nowPlaying, metadata)
                        } else {
                            Podcast(musicServiceConnection.nowPlaying, metadata)
                        }
                    }
                    else -> {
                        Unknown(musicServiceConnection.nowPlaying)
                    }
                }
            } else {
                // Play is not requested: a radio is always offline here, while an unwired item
                // still maps to Podcast.
                when (metadata) {
                    is RadioPlayableMetadata -> {
                        OfflineRadio(channelMetadataRepository.getChannelsFlowById(metadata.channelId),metadata)
                    }
                    is UnWiredPlayableMetadata -> {
                        Podcast(musicServiceConnection.nowPlaying, metadata)
                    }
                    else -> {
                        Unknown(musicServiceConnection.nowPlaying)
                    }
                }
            }
            return@combine dataStreamType

        }.distinctUntilChanged()
            // Pairs radio types with the schedule of their channel
            .flatMapLatest { dataStreamOutput ->
                when (dataStreamOutput) {
                    is LiveRadio -> {
                        // Falls back to -1 as the channel id when lastPlayed or its channelId is
                        // null.
                        scheduleMetadataRepository.getScheduleById(dataStreamOutput.lastPlayed?.channelId ?: -1)
                            .flatMapLatest { result ->
                                flow { FlatMapLatestTitle1(dataStreamOutput).invoke(this, result) }
                            }
                    }
                    is OfflineRadio -> {
                        scheduleMetadataRepository.getScheduleById(dataStreamOutput.lastPlayed?.channelId ?: -1)
                            .flatMapLatest { result ->
                                flow { FlatMapLatestTitle2(dataStreamOutput).invoke(this, result) }
                            }
                    }
                    else -> {
                        // Other types are paired with a null title, so the next stage always
                        // receives the same Pair shape.
                        flowOf(Pair<DataStreamType, String?>(dataStreamOutput, null))
                    }
                }
            }.flatMapLatest { pair->
                // Maps the type and its schedule title to the output that is shown
                when (val output = pair.first) {
                    is OfflineRadio -> flow { TransformLambda1(output.flow, output, pair).invoke(this) }
                    is LiveRadio -> flow {
                        // This collect runs until the outer flatMapLatest cancels it when a new
                        // pair arrives.
                        output.flow.collect(TransformCollector2(this, output, pair, this@DataStreamRepositoryImpl))
                    }
                    is Podcast -> podcastDataFlow(output.flow, output)
                    is Unknown -> activeDataFlow(output.flow)
                }
            }
    }
}
