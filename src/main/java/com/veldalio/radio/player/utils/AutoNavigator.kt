/*
 * Declares the browse and search contract for a Media3 library session. flow maps a parent ID to
 * its child list, getItem resolves one media ID, and search reports a hit count. The suspend
 * getters each build a single menu level, while getRoot needs no suspension.
 */
package com.veldalio.radio.player.utils

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture

interface AutoNavigator {
    fun getRoot(): LibraryResult<ImmutableList<MediaItem>>
    fun getItem(mediaId: String): ListenableFuture<LibraryResult<MediaItem>>
    /**
     * Returns a future rather than suspending, so a Media3 library callback can return it
     * directly.
     */
    fun flow(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: MediaLibraryService.LibraryParams?,
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>>

    suspend fun getRadioMenu(): LibraryResult<ImmutableList<MediaItem>>

    suspend fun getPodcastMenu(): LibraryResult<ImmutableList<MediaItem>>

    suspend fun getFollowPodcast(): LibraryResult<ImmutableList<MediaItem>>

    suspend fun getEpisodesFromPodcastId(podcastId: String): LibraryResult<ImmutableList<MediaItem>>

    suspend fun getPodcastCategory(endpoint: String): LibraryResult<ImmutableList<MediaItem>>

    /**
     * Fallback for parent IDs that flow doesn't match by name.
     */
    suspend fun checkElse(parentId: String): LibraryResult<ImmutableList<MediaItem>>

    suspend fun getFinishListening(): LibraryResult<ImmutableList<MediaItem>>

    suspend fun getNewestEpisodes(): LibraryResult<ImmutableList<MediaItem>>

    suspend fun getDownloadEpisode(): LibraryResult<ImmutableList<MediaItem>>

    /**
     * Completes with a void result; any hits are reported to the browser through the session
     * instead.
     */
    fun search(
        session: MediaLibraryService.MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        query: String,
        params: MediaLibraryService.LibraryParams?,
    ): ListenableFuture<LibraryResult<Void>>
}
