/*
 * Backs a podcast's episode list: it builds a paged episode stream through the pager repository
 * and tracks the selected filter and sort order, keeping both saved per podcast id. It also
 * mirrors progress and completion maps, favourites and the last played item for the UI. The init
 * block starts each collector on the IO dispatcher and then calls initializeEpisodes, which
 * captures the current paging source through a callback. Saved-settings changes and completion
 * changes invalidate that captured source. onCleared removes the favourite listener and cancels
 * the user and episode jobs.
 */
package com.veldalio.radio.app.ui.podcast.all

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import com.veldalio.radio.app.data.podcast.AllEpisodesPagingSource
import com.veldalio.radio.app.data.podcast.PagerRepository
import com.veldalio.radio.app.event.subscribe.EventRepository
import com.veldalio.radio.app.settings.PodcastSettings
import com.veldalio.radio.app.settings.PodcastSettingsRepository
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.PodcastFilter
import com.veldalio.radio.core.network.model.PodcastFilter.AllEpisodes
import com.veldalio.radio.core.network.model.PodcastFilter.Finished
import com.veldalio.radio.core.network.model.PodcastFilter.Unfinished
import com.veldalio.radio.core.network.model.PodcastFilterOption
import com.veldalio.radio.core.network.model.PodcastOrder
import com.veldalio.radio.core.network.model.PodcastOrder.Order.ASC
import com.veldalio.radio.core.network.model.PodcastOrder.Order.DESC
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.FirebaseSubscribedFavoriteEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscriptionRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.PodcastProgressMetadataRepository
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOf
import timber.log.Timber

class AllPodcastViewModel(
    application: Application,
    val firstEndpoint: String?,
    val podcastId: Int?,
    val musicServiceConnection: NewMusicServiceConnection,

    private val firebaseRepository: FirebaseRepository,
    val firebaseUserRepository: FirebaseUserRepository,

    storage: PersistentStorageRecent,
    private val eventRepository: EventRepository,
    private val firebaseSubscriptionRepository: FirebaseSubscriptionRepository,
    val pagerRepo: PagerRepository,
    val apiRepository: ApiRepository,
    val appRepository: AppRepository,
    private val podcastSettingsRepository: PodcastSettingsRepository,
    private val podcastProgressMetadataRepository: PodcastProgressMetadataRepository,
) : AndroidViewModel(application) {

    /**
     * Set only by the callback passed in initializeEpisodes; while it is still null, every
     * invalidate call in init is skipped.
     */
    private var episodesPagingSource: AllEpisodesPagingSource? = null

    private val _lastPlayedElement = MutableLiveData<PlayableMetadata>()
    val lastPlayedElement: LiveData<PlayableMetadata> = _lastPlayedElement

    /**
     * These four built-in filters always head the list; filters fetched from the server are
     * appended after them, never in place of them.
     */
    private val defaultFilters = listOf(
        AllEpisodes(),
        Unfinished(),
        PodcastFilter.Downloaded(),
        Finished()
    )

    private val _podcastFilters: MutableStateFlow<List<PodcastFilter>> = MutableStateFlow(defaultFilters)
    val podcastFilters: StateFlow<List<PodcastFilterOption>> = _podcastFilters


    private val _podcastOrders = MutableStateFlow(
        listOf(
            PodcastOrder("Nyeste først", DESC),
            PodcastOrder("Eldste først", ASC)
        )
    )
    val podcastOrders: StateFlow<List<PodcastFilterOption>> = _podcastOrders

    private val _selectedFilter = MutableStateFlow<PodcastFilter>(AllEpisodes())
    val selectedFilter: StateFlow<PodcastFilter> = _selectedFilter

    private val _selectedOrder = MutableStateFlow<PodcastOrder>(PodcastOrder("Nyeste først", DESC))
    val selectedOrder: StateFlow<PodcastOrder> = _selectedOrder


    private val _podcastFavorites = MutableLiveData<List<String>>()
    val podcastFavorites: LiveData<List<String>> get() = _podcastFavorites

    /**
     * Only non-null emissions from progressFlow replace this map, so a null emission keeps the
     * last known progress.
     */
    private val _episodeProgress = MutableStateFlow<Map<Int, PodcastProgress>>(emptyMap())
    val episodeProgress: StateFlow<Map<Int, PodcastProgress>> = _episodeProgress
    private val _episodeCompleted = MutableStateFlow<Map<Int, PodcastProgress>>(emptyMap())
    val episodeCompleted: StateFlow<Map<Int, PodcastProgress>> = _episodeCompleted

    private val _isError= MutableStateFlow<AllEpisodesPagingSource.AllEpisodePagingError?>(null)
    val isError: StateFlow<AllEpisodesPagingSource.AllEpisodePagingError?> = _isError


    /**
     * The first initializeEpisodes call cancels this placeholder Job and replaces it with the real
     * paging job.
     */
    private var episodesJob: Job? = Job()


    /**
     * Starts as an empty flow that emits no PagingData, so collectors see no pages until
     * initializeEpisodes swaps in the repository's flow.
     */
    private val _testEpisodes =
        MutableStateFlow<Flow<PagingData<Episode>>>(flowOf())
    val testEpisodes: StateFlow<Flow<PagingData<Episode>>> = _testEpisodes



    /**
     * postValue lets the listener update the LiveData from a background thread without switching
     * to the main thread.
     */
    private val favoriteListener: FirebaseSubscribedFavoriteEventListener =
        FirebaseSubscribedFavoriteEventListener { list ->
            _podcastFavorites.postValue(list)
        }

    private var userJob: Job? = null

    init {
        // Every UserSignedIn emission registers the favourite listener again; other user states
        // register nothing.
        userJob = viewModelScope.launch(Dispatchers.IO) {
            firebaseUserRepository.user.collect {
                if (it is UserSignedIn) {
                    addValueEventListener(it)
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            podcastProgressMetadataRepository.progressFlow.collect {
                if (it != null) {
                    _episodeProgress.value = it
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            podcastProgressMetadataRepository.completedFlow.collect {
                Timber.tag("InitializeEpisode viewmodel $podcastId").i(it.size.toString())
                _episodeCompleted.value = it
            }
        }

        // episodeCompleted is passed as a flow, not a snapshot, so the pager repository can read
        // later completion updates.
        initializeEpisodes()

        viewModelScope.launch(Dispatchers.IO) {
            storage.latestLastPlayedFlow.collect {
                _lastPlayedElement.postValue(it)
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            appRepository.settingsByFlow.collect { settings ->
                val endpoint = settings?.endpoints?.podcastDateFilters?.replace("{id}", podcastId.toString())
                val result = apiRepository.getPodcastFilters(endpoint.orEmpty())
                // Each settings emission fetches again; on a failed call or an empty body the
                // previous filter list stays in place.
                if (result is ResultWrapper.Success) {
                    result.value.body()?.let {
                        _podcastFilters.value = defaultFilters + it // Ensure defaultFilters remain unchanged
                    }
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            // A null podcastId loads the settings stored under key 0. When nothing is stored, the
            // current defaults are kept.
            val settings = podcastSettingsRepository.loadPodcastSettings(podcastId ?: 0)
            if (settings != null) {
                _selectedFilter.value = settings.filter ?: AllEpisodes()
                _selectedOrder.value = settings.order ?: PodcastOrder("Nyeste først", DESC)
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            // With a null podcastId this coroutine returns at once, so settings changes never
            // invalidate the list. Otherwise each change invalidates the current paging source.
            podcastSettingsRepository.onChangeSettings(podcastId ?: return@launch).collectLatest {
                episodesPagingSource?.invalidate()
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            episodeCompleted.collectLatest{
                // Only the Unfinished and Finished filters depend on completion state, so a change
                // in completions reloads pages just under those filters. The filter is read when
                // each map arrives.
                if (_selectedFilter.value is Unfinished || _selectedFilter.value is Finished) {
                    episodesPagingSource?.invalidate()
                }
            }
        }

    }

    private fun addValueEventListener(userSignedIn: UserSignedIn) {
        firebaseSubscriptionRepository.subscribeFavoriteMetadata(
            favoriteListener,
            userSignedIn
        )
    }

    /**
     * The listener is removed before the jobs are cancelled, so the subscription repository no
     * longer holds a listener that posts into a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        removeValueEventListener()
        userJob?.cancel()
        episodesJob?.cancel()
    }

    private fun removeValueEventListener() {
        firebaseSubscriptionRepository.removeFavoriteSubscription(favoriteListener)
    }

    fun updateFavoritePodcastList(follow: Boolean, id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Both writes run in the same coroutine, so the event repository is notified only
            // after writeFollowedPodcast returns.
            firebaseRepository.writeFollowedPodcast(id, follow)
            eventRepository.changesPodcastFavoritesSubscription(id, follow)
        }
    }

    private fun initializeEpisodes() {
        // Cancelling the old job first keeps a single paging pipeline. The two lambdas route
        // paging errors into _isError and store the newest paging source for later invalidation.
        episodesJob?.cancel()
        episodesJob = viewModelScope.launch(Dispatchers.IO) {
            val result = pagerRepo.getAllEpisodesFromCategory(firstEndpoint.orEmpty(), episodeCompleted, podcastId ?: 0,{_isError.value = it}, {episodesPagingSource = it})
            _testEpisodes.value = result
        }
    }

    fun onFilterSelected(filter: PodcastFilter) {
        // The UI selection updates at once, but it is saved only when podcastId is non-null. The
        // save pairs the new filter with the current order. No invalidation happens here; any
        // reload comes from the onChangeSettings collector started in init.
        _selectedFilter.value = filter
        viewModelScope.launch(Dispatchers.IO) {
            if (podcastId != null) {
                val settings = PodcastSettings(podcastId, filter, _selectedOrder.value)
                podcastSettingsRepository.savePodcastSettings(settings)
            }
        }
    }

    fun onOrderSelected(order: PodcastOrder) {
        // Mirrors onFilterSelected: the new order is saved together with the currently selected
        // filter, and only for a non-null podcastId.
        _selectedOrder.value = order
        viewModelScope.launch(Dispatchers.IO) {
            if (podcastId != null) {
                val settings = PodcastSettings(podcastId, _selectedFilter.value, order)
                podcastSettingsRepository.savePodcastSettings(settings)
            }
        }
    }

}
