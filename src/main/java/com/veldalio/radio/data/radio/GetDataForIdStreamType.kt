/*
 * Chooses which data source drives output for a channel id from the player's state. Only one
 * combination yields LiveRadio, which follows the music service's now-playing items; every other
 * case yields OfflineRadio over the channel metadata flow for id, with the now-playing item
 * attached where it is radio metadata. Checks run in a fixed order: play-when-ready, then state,
 * then metadata type, then channel match with connectivity.
 */
package com.veldalio.radio.data.radio

import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamType
import com.veldalio.radio.core.sealed.data_stream_type.LiveRadio
import com.veldalio.radio.core.sealed.data_stream_type.OfflineRadio

internal fun getDataForIdStreamType(
    playbackState: PlaybackState,
    nowPlaying: PlayableMetadata?,
    isOnline: Boolean,
    id: Int,
    dataStreamRepositoryImpl: DataStreamRepositoryImpl,
): DataStreamType =
    when (playbackState.playWhenReady) {
        false -> {
            // Not set to play: the last-played slot gets nowPlaying only when it is
            // RadioPlayableMetadata, otherwise null.
            OfflineRadio(dataStreamRepositoryImpl.channelMetadataRepository.getChannelsFlowById(id), nowPlaying as? RadioPlayableMetadata)

        }

        true -> {
            // Only states 2 and 3 go on; any other state falls back to the same offline result as
            // above.
            when (
                playbackState.state == 3 || playbackState.state == 2
            ) {
                false -> {
                    OfflineRadio(
                        dataStreamRepositoryImpl.channelMetadataRepository.getChannelsFlowById(id),
                        nowPlaying as? RadioPlayableMetadata
                    )
                }

                true -> {
                    when (nowPlaying is RadioPlayableMetadata) {
                        false -> {
                            // Anything but radio metadata, including null, leaves no last-played
                            // item.
                            OfflineRadio(
                                dataStreamRepositoryImpl.channelMetadataRepository.getChannelsFlowById(
                                    id
                                ),
                                null
                            )
                        }

                        true -> {
                            // nowPlaying is smart-cast here, so channelId is readable. Example: id
                            // 5 with channelId 5 and isOnline false gives LiveRadio; the same with
                            // isOnline true, or with channelId 7, gives OfflineRadio carrying
                            // nowPlaying.
                            when (id == nowPlaying.channelId && !isOnline) {
                                false -> {
                                    OfflineRadio(
                                        dataStreamRepositoryImpl.channelMetadataRepository.getChannelsFlowById(
                                            id
                                        ),
                                        nowPlaying
                                    )
                                }

                                true -> {
                                    LiveRadio(
                                        dataStreamRepositoryImpl.musicServiceConnection.nowPlaying,
                                        nowPlaying
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
