/*
 * Backs a "my podcasts" screen by merging Firebase favorites, listening progress, downloads and
 * the last played item into LiveData, StateFlow and paged streams for the UI. The flow starts in
 * init: once a signed-in user arrives, a favorites listener is registered, and each favorites list
 * it receives triggers API fetches for followed podcasts and their latest episodes plus refreshes
 * of the pager streams. Progress updates are debounced, cut to the 11 newest entries and resolved
 * into episodes through refreshData, which chains its jobs so fetches run one after another.
 * onCleared removes the favorites listener and cancels the user collector.
 */
package com.veldalio.radio.app.ui.podcast.mine

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.veldalio.radio.app.data.podcast.PagerRepository
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.api.NetworkStateRepository
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.network.state.NetworkState
import com.veldalio.radio.core.repositories.FirebaseSubscribedFavoriteEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscriptionRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.PodcastProgressMetadataRepository
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.player.model.EpisodePlayed
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import com.veldalio.radio.player.sortByTimeStamp
import com.veldalio.radio.settings.podcast_manager.DownloadPodcastManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MinePodcastViewModel(
    application: Application,
    val musicServiceConnection: NewMusicServiceConnection,
    private val apiRepository: ApiRepository,
    storage: PersistentStorageRecent,
    private val firebaseSubscriptionRepository: FirebaseSubscriptionRepository,
    val firebaseUserRepository: FirebaseUserRepository,
    val podcastManager: DownloadPodcastManager,
    val appRepository: AppRepository,
    pagerRepo:PagerRepository,
    networkRepository: NetworkStateRepository,
    private val podcastProgressMetadataRepository: PodcastProgressMetadataRepository,
): AndroidViewModel(application) {

    /**
     * Converts the connectivity flow to LiveData, so it is collected only while the UI observes
     * it.
     */
    val networkState: LiveData<NetworkState> = networkRepository.observeNetworkConnectivity().asLiveData()

    private val _lastPlayedElement = MutableLiveData<PlayableMetadata>()
    val lastPlayedElement: LiveData<PlayableMetadata>  = _lastPlayedElement

    private val _latestEpisodes = MutableLiveData<List<Episode>>(emptyList())
    val latestEpisodes: LiveData<List<Episode>> = _latestEpisodes

    private val _followPodcasts = MutableLiveData<List<Podcast>>(emptyList())
    val followPodcasts: LiveData<List<Podcast>> = _followPodcasts

    private val _favoritePodcasts = MutableLiveData<List<String>>()
    val favoritePodcasts: LiveData<List<String>> = _favoritePodcasts

    private val _episodeProgress = MutableStateFlow<Map<Int, PodcastProgress>>(emptyMap())
    val episodeProgress: MutableStateFlow<Map<Int, PodcastProgress>> = _episodeProgress

    private val _episodeCompleted = MutableStateFlow<Map<Int, PodcastProgress>>(emptyMap())
    val episodeComplete: MutableStateFlow<Map<Int, PodcastProgress>> = _episodeCompleted

    private val _episodesToBeContinued = MutableLiveData<List<EpisodePlayed>?>(null)
    val episodeToBeContinued: LiveData<List<EpisodePlayed>?> = _episodesToBeContinued

    /**
     * Each emission from the database source is copied into a new ArrayList, so observers never
     * receive the repository's own list instance.
     */
    val downloadedEpisodes: LiveData<ArrayList<Episode>> = with(MediatorLiveData<ArrayList<Episode>>()) {
        val currentValue = appRepository.podcastEpisodes()
        addSource(currentValue) {
            this.value = ArrayList(it)
        }
        this
    }


    /**
     * cachedIn keeps loaded pages in viewModelScope, so new collectors, such as a recreated
     * screen, reuse them instead of reloading, until the ViewModel is cleared.
     */
    val testHeardEpisodes              = pagerRepo.getEpisodesFromProgressList().cachedIn(viewModelScope)
    val testFollowEpisodes                  = pagerRepo.getPodcastFromFavorites().cachedIn(viewModelScope)
    val testNewEpisodes           = pagerRepo.getLatestEpisodesFromFavorites().cachedIn(viewModelScope)
    val testDownloadedEpisodes = pagerRepo.getDownloadedEpisodes().cachedIn(viewModelScope)

    /**
     * Sends a request holding only the media id and extras to the player connection; the item has
     * no metadata beyond those extras.
     */
    fun playFromMediaId(mediaId: String, extras: Bundle?) {
        val media = MediaItem.Builder()
            .setMediaId(mediaId)
            .setUri("")
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setExtras(extras)
                    .build()
            )
            .build()

        musicServiceConnection.play(media)
    }

    /**
     * Runs both API calls one after another on the IO dispatcher. Failed results are skipped, and
     * the previous LiveData values stay.
     */
    private fun refreshLatestEpisodes(favoritePodcasts: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            // latest episodes
            val podcastIdCommaSeparated = favoritePodcasts.joinToString(",")
            val newEpisodes = apiRepository.getLatestEpisodesOfPodcastIds(podcastIdCommaSeparated)
            if (newEpisodes is ResultWrapper.Success) {
                _latestEpisodes.postValue(newEpisodes.value)
            }

            // follow podcast
            val following = apiRepository.getPodcastsFromIds(podcastIdCommaSeparated)
            if (following is ResultWrapper.Success) {
                // Sorting by position in the reversed id list inverts the favorites order:
                // favorites ["1","2","3"] gives podcasts 3, 2, 1. An id missing from the list has
                // index -1, so it sorts first.
                val sort = favoritePodcasts.reversed()
                val list = following.value.sortedBy { sort.indexOf(it.id.toString()) }
                _followPodcasts.postValue(list)
            }
        }
    }

    private var currentUser: UserSignedIn? = null
    /**
     * Called with the user's favorite podcast ids each time the subscription reports a change. It
     * feeds both the LiveData lists and the paged streams.
     */
    private val favoriteListener = FirebaseSubscribedFavoriteEventListener { list ->
        _favoritePodcasts.postValue(list)
        refreshLatestEpisodes(list)

        // PAGINATOR
        pagerRepo.refreshPodcastFromFavorites()
        pagerRepo.refreshLatestEpisodesFromFavorites()
    }

    /**
     * Does nothing until init has stored a signed-in user.
     */
    private fun subscribeFirebaseForeground() {
        currentUser?.let { firebaseSubscriptionRepository.subscribeFavoriteMetadata(favoriteListener, it) }
    }

    private fun unsubscribeFirebaseBackground() {
        firebaseSubscriptionRepository.removeFavoriteSubscription(favoriteListener)
    }

    private var userJob: Job? = null
    private var episodeJob: Job? = null

    /**
     * Starts five long-running collectors, each on its own IO coroutine. All except userJob end
     * only when viewModelScope is cancelled.
     */
    init {
        userJob = viewModelScope.launch(Dispatchers.IO) {
            firebaseUserRepository.user.collect() {
                // Emissions that are not UserSignedIn are ignored. currentUser keeps its last
                // signed-in value and the subscription stays.
                if (it is UserSignedIn) {
                    currentUser = it
                    subscribeFirebaseForeground()
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            // debounce(100) passes a progress map only after 100 ms without a newer one, so bursts
            // of progress ticks cause a single fetch.
            podcastProgressMetadataRepository.progressFlow.debounce(100).collect {
                if (it == null) return@collect

                _episodeProgress.emit(it)
                // only the 11 most recently played episodes
                refreshData(
                    _episodeProgress.value.toList()
                        .sortedBy { (_, progress) -> progress.timestamp }
                        .asReversed()
                        .take(11)
                        .toMap()
                )
                pagerRepo.refreshEpisodesFromProgressList()
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            podcastProgressMetadataRepository.completedFlow.collect {
                _episodeCompleted.emit(it)
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            storage.latestLastPlayedFlow.collect {
                _lastPlayedElement.postValue(it)
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            appRepository.podcastEpisodesFlow(this).collect {
                pagerRepo.refreshDownloadedEpisodes()
            }
        }
    }


    /**
     * Resolves progress entries into episodes with a single API call for all ids, pairing each
     * episode with its progress by episode id.
     */
    private suspend fun fetchEpisodesFromIds(mapWithPodcastProgress: Map<Int, PodcastProgress>) = withContext(Dispatchers.IO) {
        val idCommaSeparated = mapWithPodcastProgress.keys.joinToString(",")
        val episodeProgressList = arrayListOf<EpisodePlayed>()
        val episodes = apiRepository.getEpisodesFromIds(idCommaSeparated)
        if (episodes is ResultWrapper.Success) {
            for (episode in episodes.value) {
                val progress = mapWithPodcastProgress[episode.id]!!
                episodeProgressList.add(EpisodePlayed(episode, progress))
            }
        }

        // nothing could be fetched, keep the current list
        if (mapWithPodcastProgress.isNotEmpty() && episodeProgressList.isEmpty()) {
            return@withContext null
        }

        sortByTimeStamp(episodeProgressList)
    }

    /**
     * Each call records its job in episodeJob before the previous one finishes. Calls therefore
     * form a chain, and later results are posted after earlier ones.
     */
    private fun refreshData(listOfProgress: Map<Int, PodcastProgress>) {
        val previousJob = episodeJob
        episodeJob = viewModelScope.launch(Dispatchers.IO) {
            // Waits for the job of the previous call, which was recorded before this one, so a new
            // fetch does not start while the one before it is still running.
            previousJob?.join()

            val list = fetchEpisodesFromIds(listOfProgress)
            // The fetched list is reversed before posting; a null result is posted as null.
            _episodesToBeContinued.postValue(list?.reversed())
        }
    }

    /**
     * Reads the favorites LiveData. It stays null until the listener has posted a value, so a call
     * before the first favorites list does nothing.
     */
    fun refreshPodcastFollowed() {
        _favoritePodcasts.value?.let {
            refreshPodcasts(it)
        }
    }

    fun refreshNewEpisodes() {
        _favoritePodcasts.value?.let {
            refreshLatestEpisodes(it)
        }
    }

    /**
     * Unlike refreshLatestEpisodes, an empty favorites list skips the API and clears the followed
     * podcasts at once.
     */
    private fun refreshPodcasts(favoritePodcasts: List<String>) {
        if (favoritePodcasts.isNotEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {
                val podcastIdCommaSeparated = favoritePodcasts.joinToString(",")
                val followPodcast = apiRepository.getPodcastsFromIds(podcastIdCommaSeparated)
                if (followPodcast is ResultWrapper.Success) {
                    val sort = favoritePodcasts.reversed()
                    val list = followPodcast.value.sortedBy { sort.indexOf(it.id.toString()) }
                    _followPodcasts.postValue(list)
                }
            }
        } else {
            _followPodcasts.postValue(emptyList())
        }
    }

    /**
     * The callback runs on the main thread and only on success. On failure nothing is called and
     * the error is not reported.
     */
    fun loadPodcastById(id: String, navigateCallback: (podcast: Podcast) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = apiRepository.getPodcastFromId(id)
            if (result is ResultWrapper.Success) {
                withContext(Dispatchers.Main) {
                    navigateCallback(result.value)
                }
            }
        }
    }

    /**
     * Removing the listener stops the subscription repository from calling into this cleared
     * ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        unsubscribeFirebaseBackground()
        userJob?.cancel()
    }
}
