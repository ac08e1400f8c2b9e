package com.veldalio.radio.app.data.podcast

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.network.model.Episode
import kotlinx.coroutines.delay

class DownloadedPagingSource(private val appRepository: AppRepository) : PagingSource<Int, Episode>() {
    /**
     * prevKey + 1 or nextKey - 1 both give the anchor page's own key, so a refresh reloads the
     * page the user was looking at.
     */
    override fun getRefreshKey(state: PagingState<Int, Episode>): Int? {
        // We need to get the previous key (or next key if previous is null) of the page
        // that was closest to the most recently accessed index.
        // Anchor position is the most recently accessed index
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.let { anchorPage ->
                anchorPage.prevKey?.plus(1) ?: anchorPage.nextKey?.minus(1)
            }
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Episode> {
        return try {
            // Start refresh at page 0 if undefined.
            val currentPage = params.key ?: 0
            // Offset is loadSize times the page number. For example, loadSize 20 on page 3 reads
            // rows 60 to 79.
            val episodes = appRepository.getPodcastEpisodesPaged(params.loadSize, (params.loadSize*currentPage))

            // Every page after the first waits one second before it is returned.
            if(currentPage != 0)
                delay(1000)

            LoadResult.Page(
                data = episodes,
                prevKey = if (currentPage == 0) null else currentPage - 1 ,
                nextKey = if (episodes.isEmpty()) null else currentPage + 1
            )
        } catch (e: Exception){
            // Any exception becomes an Error result instead of being thrown out of the pager.
            LoadResult.Error(e)
        }
    }
}
