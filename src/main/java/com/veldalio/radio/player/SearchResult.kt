/*
 * Answers a library search with a list holding the one item the builder returns for the query,
 * passing the caller's params through unchanged.
 */
package com.veldalio.radio.player

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService

import com.google.common.collect.ImmutableList

suspend fun searchResult(
    service: NewPlayerService, query: String,
    params: MediaLibraryService.LibraryParams?,
): LibraryResult<ImmutableList<MediaItem>> {
    return LibraryResult.ofItemList(
        listOf(service.mediaItemBuilder.search(query, null)),
        params
    )
}
