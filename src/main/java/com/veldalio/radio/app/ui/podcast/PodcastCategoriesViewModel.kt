/*
 * Loads podcast categories and ranked categories at creation and on each refreshPodcast call, and
 * runs two cancellable searches: a delayed suggestion lookup and a full podcast search that opens
 * a podcast's episodes directly when exactly one matches. Work runs on the IO dispatcher and
 * reports through LiveData with postValue. The searches share the isLoading flag, and the screen
 * also observes the search bar text and search state. onCleared cancels both search jobs and the
 * supervisor.
 */
package com.veldalio.radio.app.ui.podcast

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.app.VeldaLioApplication
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.podcast.all.SearchState
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.api.NetworkStateRepository
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.model.PodcastCategoriesRank
import com.veldalio.radio.core.network.model.PodcastCategory
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.network.state.NetworkState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PodcastCategoriesViewModel(
    application: Application,
    private val apiRepository: ApiRepository,
    networkStateRepository: NetworkStateRepository,
) : AndroidViewModel(application) {

    /**
     * The latest full search; search cancels it first, so only the newest query posts results.
     */
    private var job: Job? = null
    /**
     * The latest suggestion lookup; cancelling it during its delay drops the request before it
     * reaches the server, so quick typing leads to one call.
     */
    private var autoJob: Job? = null

    /**
     * Passed into each launch, it becomes the parent of those coroutines, so onCleared cancels it
     * directly; as a SupervisorJob, one failing child does not cancel the others.
     */
    private val serviceJob = SupervisorJob()


    /**
     * Get categories
     */

    private val _podcasts = MutableLiveData<List<PodcastCategory>>()
    val podcasts: LiveData<List<PodcastCategory>> = _podcasts

    private val _rankedPodcastCategories = MutableLiveData<List<PodcastCategoriesRank>>()
    val rankedPodcastCategories: LiveData<List<PodcastCategoriesRank>> = _rankedPodcastCategories


    /**
     * Get autosearch the podcast name from the input.
     */


    private val _autoSearchResult = MutableLiveData<List<String>>()
    val autoSearchResult: LiveData<List<String>> = _autoSearchResult

    private val _searchResult = MutableLiveData<List<Podcast>>()
    val searchResult: LiveData<List<Podcast>> = _searchResult

    private val _searchState = MutableLiveData(SearchState.NONE)
    val searchState: LiveData<SearchState> = _searchState

    private val _isLoading = MutableLiveData(false)
    /**
     * Kept private and exposed through isLoading(), because the property and the function share a
     * name.
     */
    private val isLoading: LiveData<Boolean> = _isLoading

    fun isLoading() = isLoading

    private val _searchBarText = MutableLiveData("")
    val searchBarText: LiveData<String> = _searchBarText

    val connection: LiveData<NetworkState> = networkStateRepository.observeNetworkConnectivity().asLiveData()

    init {
        refreshPodcast()
    }

    fun postSearchText(text: String) {
        // Setting value must happen on the main thread; postSearchState posts instead, so it works
        // from any thread.
        _searchBarText.value = text
    }

    fun postSearchState(searchState: SearchState) {
        this._searchState.postValue(searchState)
    }

    fun autoSearch(query: String) {
        autoJob?.cancel()
        // Clears the old full-search results at once, before suggestions load.
        _searchResult.value = listOf()

        autoJob = viewModelScope.launch(Dispatchers.IO + serviceJob) {
            _isLoading.postValue(true)

            /**
             * Delay the server hit
             */
            delay((getApplication() as VeldaLioApplication).searchDelay.toLong())

            /**
             * Execute the search
             */
            when (val result = apiRepository.autoSearch(query.trim())) {
                is ResultWrapper.Success -> {
                    _autoSearchResult.postValue(result.value)
                }
                else -> {
                    // A non-success result empties the suggestions rather than leaving stale ones.
                    _autoSearchResult.postValue(listOf())
                }
            }

            _isLoading.postValue(false)
        }
    }

    fun search(query: String, onNavigate: (String) -> Unit) {
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO + serviceJob) {
            _isLoading.postValue(true)
            when (val result = apiRepository.searchPodcast(query.trim())) {
                is ResultWrapper.Success -> {
                    _searchResult.postValue(result.value)
                    // With exactly one match, navigation is launched on Main so onNavigate runs on
                    // the main thread.
                    if (result.value.size == 1) {
                        result.value.getOrNull(0)?.also {
                            viewModelScope.launch(Dispatchers.Main){
                                navigate(it,onNavigate)
                            }
                        }
                    } else {
                        // Zero or several matches move AUTOSEARCH to SEARCH; any other state is
                        // left unchanged.
                        if (searchState.value == SearchState.AUTOSEARCH) {
                            postSearchState(SearchState.SEARCH)
                        }
                    }

                }
                else -> {
                    _searchResult.postValue(listOf())
                }
            }
            _isLoading.postValue(false)
        }
    }

    /**
     * Builds the episodes route for the podcast and passes the string to the caller.
     */
    private fun navigate(podcast: Podcast, onNavigate: (String) -> Unit) {
        onNavigate(
            NestedScreenItem.Root.RootMainApp.Content.Podcast.PodcastEpisodes.getRouteFormatted(
                podcast = podcast
            )
        )
    }

    fun refreshPodcast() {
        viewModelScope.launch(Dispatchers.IO + serviceJob) {
            val fetch = apiRepository.getPodcasts()
            if (fetch is ResultWrapper.Success) {
                // A failed fetch posts nothing, so the earlier list stays.
                _podcasts.postValue(ArrayList(fetch.value))
            }

            // Runs after the category fetch whatever its outcome; ranks are posted only on success
            // with a non-null body.
            apiRepository.getPodcastCategoriesRanked().also {
                if (it is ResultWrapper.Success) {
                    it.value.body()?.also { ranks ->
                        _rankedPodcastCategories.postValue(ranks)
                    }
                }
            }

        }
    }

    override fun onCleared() {
        super.onCleared()
        job?.cancel()
        autoJob?.cancel()
        serviceJob.cancel()
    }

    fun resetSearch() {
        // Uses value, so call it from the main thread.
        _searchResult.value = listOf()
    }


}
