/*
 * Resolves the media items a controller adds to the session, answering with a future that a
 * coroutine on the IO dispatcher completes. Only the first item is examined. An item whose URI is
 * Uri.EMPTY gets its playable metadata from the saved JSON in a bundle or, failing that, from the
 * API: channel state for livestreams, podcast state otherwise. Any other livestream item that has
 * playable metadata is rebuilt as radio metadata that shows the temporary stream. The result is
 * bundled into the first item and expanded into the list through toMediaList.
 */
package com.veldalio.radio.player

// The other version of the model's body of NewPlayerService.MusicServiceCallback.onAddMediaItems,
// moved here verbatim and kept out of the build: it is built on members that this version of the
// model does not have (EXTRA_SOURCE_META_DATA, RadioMetadata.serializableModule, extractValue,
// updateJson, SerializableMediaMetadata, copyAsBundledItem, toMediaList, MediaItem.playableMetadata,
// isLivestream, shouldResolveTense, ApiRepository.getUserStateForChannelUri/ForPodcast). The
// service calls the current version, addMediaItems in AddMediaItems.kt.

import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaSession
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Returns deferred at once. The media session receives the resolved list only when the coroutine
 * sets that future.
 */
fun NewPlayerService.MusicServiceCallback.onAddMediaItemsOtherVersion(mediaSession: MediaSession, controller: MediaSession.ControllerInfo, mediaItems: MutableList<MediaItem>): ListenableFuture<MutableList<MediaItem>> {
            val deferred: SettableFuture<MutableList<MediaItem>> = SettableFuture.create()
            // An empty list has nothing to resolve, so it is returned as an already completed
            // future.
            val mediaItem0 = mediaItems.firstOrNull() ?: return Futures.immediateFuture(mediaItems)

            CoroutineScope(Dispatchers.IO).launch {
                // The branch is chosen by the first item's URI: Uri.EMPTY takes the resolving
                // path, and every other URI takes the livestream rebuild path.
                when (mediaItem0.localConfiguration?.uri) {
                    Uri.EMPTY -> {
                        val mediaMetadata = mediaItem0.mediaMetadata

                        val bundle = Bundle.EMPTY

                        // A parse failure is logged and becomes null, so the API lookup below can
                        // still supply the metadata.
                        val existingPlayableMetadata = runCatching {
                            bundle.getString(EXTRA_SOURCE_META_DATA)?.extractValue<PlayableMetadata>(RadioMetadata.serializableModule)
                        }.fold(
                            onSuccess = { it },
                            onFailure = { e ->
                                Timber.i("parsing svaed json failed! ${e.localizedMessage} bundle: ${bundle.getString(
                                    EXTRA_SOURCE_META_DATA)}")
                                null
                            }
                        )
                        // A livestream is looked up by its mediaId as a channel. A podcast is
                        // looked up by its mediaId and its title. Any exception is logged and
                        // turns into null.
                        val result = runCatching {
                            if (mediaItem0.isLivestream){
                                //radio
                            apiRepository.getUserStateForChannelUri(mediaItem0.mediaId)
                            } else{
                                //podcast
                                apiRepository.getUserStateForPodcast(mediaItem0.mediaId, mediaMetadata.title.toString())
                            }
                        }.fold(
                            onSuccess = { userValues ->
                                userValues
                            },
                            onFailure = { e ->
                                Timber.i("parsing svaed json failed! ${e.localizedMessage} bundle: ${bundle.getString(
                                    EXTRA_SOURCE_META_DATA)}")
                                null

                            }
                        )
                        // When neither source produced metadata, the first item is expanded into
                        // the list unchanged.
                        if (result == null && existingPlayableMetadata == null) {
                            deferred.set(mediaItem0.toMediaList(mediaItems))
                        } else {
                            // Metadata restored from the bundle takes precedence over the API
                            // result.
                            val playableMetadataFiltered = if (existingPlayableMetadata == null) result else existingPlayableMetadata

                            with(playableMetadataFiltered) {
                                // Episode metadata for which shouldResolveTense holds has
                                // isPreroll cleared before it is serialised again.
                                if ((this is EpisodePlayableMetadata) && shouldResolveTense()) {
                                    copy(isPreroll = false)
                                } else this
                            }.updateJson<PlayableMetadata>(RadioMetadata.serializableModule)?.let { meta ->
                                deferred.set((meta as? SerializableMediaMetadata)?.copyAsBundledItem(mediaItem0)?.toMediaList(mediaItems))
                            }
                        }
                        return@launch
                    }
                    else -> {
                        val playableMetadata = mediaItem0.playableMetadata

                        // Items that are not livestreams, or that lack playable metadata, pass
                        // through untouched.
                        if (playableMetadata == null || !mediaItem0.isLivestream) {
                            deferred.set(mediaItems)
                            return@launch
                        }

                        // The title is taken from the media item and the artist from the
                        // metadata's description. The channel id is mediaId parsed as an Int, so a
                        // non-numeric id such as "abc" gives 0. The buttons list starts empty.
                        val newMetadata = RadioPlayableMetadata(
                            title = mediaItem0.mediaMetadata.title.toString(),
                            artist = playableMetadata.description,
                            imageUrl = playableMetadata.imageUrl?.highEnd,
                            buttons = listOf(),
                            enableNewsButton = playableMetadata.enableNewsButton,
                            category = playableMetadata.category,
                            id = playableMetadata.id,
                            channelId = mediaItem0.mediaId.toIntOrNull() ?: 0,
                            adDisabled = playableMetadata.adDisabled,
                            jsonString = mediaItem0.playableMetadata?.jsonString.orEmpty(),
                            transparentHeader = playableMetadata.transparentHeader,
                            showTemporaryStream = true
                        )

                        deferred.set(newMetadata.copyAsBundledItem(mediaItem0).toMediaList(mediaItems))
                        return@launch
                    }
                }
            }


            // This line runs before the launched coroutine finishes, so the caller holds an
            // incomplete future until a branch sets it.
            return deferred
}
