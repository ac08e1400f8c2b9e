/*
 * Holds the app-wide state of the main screen. Its init block starts collectors that copy
 * repository flows (channels, home content, settings, images, schedules, profile status) into
 * StateFlow or LiveData fields the UI observes. It also follows the Firebase auth state and, on
 * every signed-in emission, registers listeners that fill the favorite and audience lists; these
 * are removed in onCleared. reloadRoute waits for a final profile status and then builds the
 * ordered onboarding route from OneTrust, profile and DataStore checks. The remaining methods are
 * small setters, a task-priority call and podcast or episode lookups through ApiRepository.
 */
package com.veldalio.radio.app.startup_flow.main_application

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.app.event.subscribe.EventRepository
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.utils.storage.AppKeyValueRepository
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.database.prioritized.PrioritizedDownloadController
import com.veldalio.radio.core.database.prioritized.PrioritizedTaskType
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.Settings
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.api.NetworkStateRepository
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.model.HomeContentDatabase
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.FirebaseSubscribedAudienceEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscribedFavoriteEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscriptionRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.core.repositories.ProfileStatusRepository
import com.veldalio.radio.core.repositories.ScheduleMetadataRepository
import com.veldalio.radio.core.sealed.Failed
import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import com.veldalio.radio.core.sealed.ProfileStatusState
import com.veldalio.radio.core.sealed.Success
import com.veldalio.radio.core.sealed.Unknown
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.sealed.UserUnknown
import com.veldalio.radio.logging.proxy.LoggerProxy
import com.veldalio.radio.settings.podcast_manager.DownloadPodcastManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import timber.log.Timber

class MainAppViewModel(
    application: Application,
    private val apiRepository: ApiRepository,
    val appRepository: AppRepository,
    val iLogger: LoggerProxy,
    val networkStateRepository: NetworkStateRepository,
    val firebaseRepository: FirebaseRepository,
    val podcastManager: DownloadPodcastManager,
    private val firebaseUserRepository : FirebaseUserRepository,
    private val firebaseSubscriptionRepository : FirebaseSubscriptionRepository,
    val appKeyValueRepository: AppKeyValueRepository,
    val authenticator: FirebaseAuthenticator,
    val pref : DataStore<Preferences>,
    val eventRepository: EventRepository,
    val musicServiceConnection: NewMusicServiceConnection,
    val prioritizedDownloadController: PrioritizedDownloadController,
    val oneTrustRepository: OneTrustRepository,
    profileStatusRepository: ProfileStatusRepository,
    private val scheduleMetadataRepository: ScheduleMetadataRepository
) : AndroidViewModel(application) {


    /**
     * Starts as false. setScrollTop writes it with .value, so it must be called on the main
     * thread.
     */
    private val _scrollToTop = MutableLiveData(false)
    val scrollToTop : LiveData<Boolean> get() = _scrollToTop

    /**
     * Empty until scheduleMetadataRepository emits, after which it always holds the latest map
     * from that flow.
     */
    private val _scheduleOfChannel = MutableStateFlow<Map<Int, List<FirebaseScheduleData>>>(mapOf())
    val scheduleOfChannel : StateFlow<Map<Int, List<FirebaseScheduleData>>> = _scheduleOfChannel

    private val _favoritePodcasts = MutableLiveData<List<String>>()
    val favoritePodcasts : LiveData<List<String>> = _favoritePodcasts

    private val _audiences = MutableLiveData<List<String>>()
    val audiences : LiveData<List<String>> = _audiences

    /**
     * Starts as Unknown. reloadRoute suspends until this becomes Success or Failed.
     */
    private val _profile = MutableStateFlow<ProfileStatusState>(Unknown)
    val profile: StateFlow<ProfileStatusState> = _profile

    /**
     * Starts as UserUnknown and is updated with postValue from the IO collector in init.
     */
    private val _currentUser: MutableLiveData<FirebaseAuthUserState> =
        MutableLiveData(UserUnknown)
    val currentUser: LiveData<FirebaseAuthUserState> = _currentUser

    private val _newsMessage: MutableLiveData<NewsMessage> = MutableLiveData()
    val newsMessage: LiveData<NewsMessage> = _newsMessage

    private val _channels: MutableStateFlow<List<RadioChannelItem>> =
        MutableStateFlow(listOf())
    val channels: StateFlow<List<RadioChannelItem>> = _channels

    private val _homeContentDatabase: MutableStateFlow<List<HomeContentDatabase>> =
        MutableStateFlow(listOf())
    val homeContentDatabase: StateFlow<List<HomeContentDatabase>> = _homeContentDatabase

    /**
     * Null until the first settingsByFlow emission, so observers must handle null.
     */
    private val _settings: MutableStateFlow<Settings?> = MutableStateFlow(null)
    val settings: StateFlow<Settings?> = _settings

    private val _splashScreen: MutableStateFlow<String?> = MutableStateFlow(null)
    val splashScreen: StateFlow<String?> = _splashScreen

    private val _headerImage: MutableStateFlow<String?> = MutableStateFlow(null)
    val headerImage: StateFlow<String?> = _headerImage

    private val _neutralLightBackgroundImage: MutableStateFlow<String?> = MutableStateFlow(null)
    val neutralLightBackgroundImage: StateFlow<String?> = _neutralLightBackgroundImage

    private val _reloadCarousel = MutableLiveData<String?>()
    val reloadCarousel : LiveData<String?> = _reloadCarousel

    private val _showNewFeatures = MutableLiveData<Boolean>(false)
    val showNewFeatures : LiveData<Boolean> = _showNewFeatures

    /**
     * Holds the last route map built by reloadRoute. It has no value until reloadRoute has run
     * once.
     */
    private val _pathsForUser = MutableLiveData<LinkedHashMap<String,String>>()
    val pathsForUser : LiveData<LinkedHashMap<String, String>> = _pathsForUser

    /*
    * Favorite podcasts of the signed-in user
    */
    private val favoriteListener: FirebaseSubscribedFavoriteEventListener = FirebaseSubscribedFavoriteEventListener { favoriteMap ->
        _favoritePodcasts.value = favoriteMap
    }

    private val _firstStartDestinationLoggedIn = MutableLiveData<Boolean>()
    val firstStartDestinationLoggedIn : LiveData<Boolean> = _firstStartDestinationLoggedIn

    /*
    * Audiences of the signed-in user
    */
    private val audienceListener: FirebaseSubscribedAudienceEventListener = FirebaseSubscribedAudienceEventListener { audiences ->
        _audiences.value = audiences
    }

    /**
     * The job runs in its own CoroutineScope rather than viewModelScope, so this cancel in
     * onCleared is the only thing in this class that stops it.
     */
    private var userJob: Job? = null

    init {
        // postValue delivers the starting destination to observers on the main thread
        // asynchronously, so it may not be set yet when the first observer attaches.
        if(authenticator.isUserLoggedIn()) {
            _firstStartDestinationLoggedIn.postValue(true)
        } else {
            _firstStartDestinationLoggedIn.postValue(false)
        }
        // Follows the auth state and subscribes to the user's metadata once signed in
        userJob = CoroutineScope(Dispatchers.IO).launch {
            Timber.i("WE ARE HEREEEEE!!!")
            // Every emission is posted to currentUser. Every UserSignedIn emission subscribes both
            // listeners again, and this collector never removes them on a later sign-out.
            firebaseUserRepository.user
                .collect {
                    _currentUser.postValue(it)
                    if (it is UserSignedIn) {
                        addValueEventListener(it)
                    }
                }
        }
        // The viewModelScope collectors below are cancelled automatically when the ViewModel is
        // cleared. Assigning StateFlow.value from the IO dispatcher is allowed because StateFlow
        // is thread-safe.
        viewModelScope.launch(Dispatchers.IO) {
            scheduleMetadataRepository.scheduleListFlow.collect { schedule ->
                _scheduleOfChannel.emit(schedule)
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            appRepository.channelsByFlow.collect {
                _channels.value = it
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            appRepository.getHomeContentAllByFlow().collect {
                _homeContentDatabase.value = it
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            appRepository.settingsByFlow.collect {
                _settings.value = it
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            appRepository.splashScreen.collect {
                _splashScreen.value = it
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            appRepository.headerBackgroundImage.collect {
                _headerImage.value = it
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            appRepository.neutralLightBackgroundImage.collect {
                _neutralLightBackgroundImage.value = it
            }
        }

        // Profile status
        viewModelScope.launch(Dispatchers.IO) {
            profileStatusRepository.profileFlow.collect {
                Timber.tag("ProfileStatusRepositoryIMPL").i("userState: ${it}")
                _profile.value = it
            }
        }
    }

    /**
     * Listeners are detached before the user job is cancelled. Without the cancel, the IO scope
     * would keep collecting and could attach listeners again after clearing.
     */
    override fun onCleared() {
        super.onCleared()
        removeValueEventLister()
        userJob?.cancel()
    }


    /*
     * Sets a priority on the given task type in the queue.
     */
    fun queueTask(taskType: PrioritizedTaskType) {
        // Fire-and-forget on a fresh IO scope, so the call is not cancelled when this ViewModel is
        // cleared.
        CoroutineScope(Dispatchers.IO).launch {
            prioritizedDownloadController.sendPriorityOnTasks(taskType)
        }
    }

    fun setScrollTop(boolean: Boolean) {
        Timber.i("DoesThisGetCalled: ${boolean}")
        _scrollToTop.value = boolean
    }

    /**
     * Each call replaces the previous message. Both fields may be null. Uses .value, so it must be
     * called on the main thread.
     */
    fun setNewsMessage(title: String?, description: String?) {
        _newsMessage.value = NewsMessage(title, description)
    }

    /**
     * Both subscriptions use the shared listener fields, so removeValueEventLister can detach
     * exactly what was attached here.
     */
    private fun addValueEventListener(userSignedIn: UserSignedIn) {
        firebaseSubscriptionRepository.subscribeToAudienceMetadata(audienceListener ,userSignedIn)
        firebaseSubscriptionRepository.subscribeFavoriteMetadata(favoriteListener, userSignedIn)
    }

    private fun removeValueEventLister() {
        firebaseSubscriptionRepository.removeAudienceSubscription( audienceListener )
        firebaseSubscriptionRepository.removeFavoriteSubscription( favoriteListener )
    }

    /*
    * Podcast
    */
    fun loadPodcastById(id: String, navigateCallback: (Podcast) -> Unit) {
        // The callback runs only on ResultWrapper.Success, and MainScope runs it on the main
        // thread so it can navigate. Any other result is dropped silently with no callback.
        viewModelScope.launch(Dispatchers.IO) {
            apiRepository.getPodcastFromId(id).let {
                if (it is ResultWrapper.Success) {
                    MainScope().launch {
                        navigateCallback(it.value)
                    }
                }
            }
        }
    }

    /**
     * Suspending variant: returns the podcast on Success and null for every other result.
     */
    suspend fun loadPodcastById(id: String): Podcast? {
        return apiRepository.getPodcastFromId(id).let {
            if (it is ResultWrapper.Success) {
                it.value
            } else {
                null
            }
        }
    }

    /*
    * Episode
    */
    suspend fun loadEpisodeById(id: String): Episode? {
        // Asks the multi-id endpoint for a single id and takes the first episode. The result is
        // null when the call fails or the list is empty.
        return apiRepository.getEpisodesFromIds(id).let {
            if (it is ResultWrapper.Success) {
                it.value.firstOrNull()
            } else {
                null
            }
        }
    }

    /**
     * A null id is passed through unchanged, and observers receive it like any other value.
     */
    fun reloadHomeCarousel(radioMediaId: String?) {
        _reloadCarousel.value = radioMediaId
    }

    fun showNewFeatures() {
        _showNewFeatures.value = true
    }

    fun closeNewFeatures() {
        _showNewFeatures.value = false

    }

    /**
     * Builds the onboarding route: "start" maps to the first screen,
     * every screen maps to the next one and the last one maps to "parent".
    */
    private suspend fun routeOfSteps(pref: DataStore<Preferences>,state: ProfileStatusState): LinkedHashMap<String, String> {
        // Screens are appended in display order to this list. The linked map then keeps that order
        // when it turns the list into "from → next" pairs.
        val arrayOfScreens = mutableListOf<String>()
        val mapOfScreen = linkedMapOf<String, String>()

        // Suspends until the first preferences value arrives. If the flow ends
        // without a value, preferencesUser is null, every "== false" check below is false, and
        // none of the three preference screens is added.
        val preferencesUser = pref.data.firstOrNull()

        // OneTrust
        if(oneTrustRepository.shouldShowBanner()) {
            // Example of the finished route: with no banner, a complete profile, and only
            // WELCOME_BANNER_DONE_KEY and INTEREST_DONE_KEY missing, the list is
            // [AppChooseChannel, InterestScreen, Loading]. That gives start→AppChooseChannel,
            // AppChooseChannel→InterestScreen, InterestScreen→Loading and Loading→parent.
            arrayOfScreens.add(NestedScreenItem.Root.RootSplashLogin.Flow.OneTrustScreen.route)
        }

        Timber.i("RouteOfStepsProfile: $state")
        // Only a Success state can add MissingProfileData: when its profile is null or reports an
        // empty parameter. A Failed state never reaches here because reloadRoute throws first.
        if (state is Success) {
            if(state.profile?.isAnyParametersEmpty() == true || state.profile == null) {
                arrayOfScreens.add(NestedScreenItem.Root.RootSplashLogin.Flow.MissingProfileData.route)
            }
        }
        // A preference screen is added only when the key is absent from existing preferences. A
        // present key skips its screen.
        if(preferencesUser?.contains(AppDataStore.WELCOME_BANNER_DONE_KEY) == false) {
            arrayOfScreens.add(NestedScreenItem.Root.RootSplashLogin.Flow.AppChooseChannel.route)
        }


        if(preferencesUser?.contains(AppDataStore.NOTIFICATION_DONE_KEY) == false) {
            arrayOfScreens.add(NestedScreenItem.Root.RootSplashLogin.Flow.NotificationScreen.route)
        }

        if(preferencesUser?.contains(AppDataStore.INTEREST_DONE_KEY) == false) {
            arrayOfScreens.add(NestedScreenItem.Root.RootSplashLogin.Flow.InterestScreen.route)
        }

        // Loading
        val routeLoading = NestedScreenItem.Root.RootSplashLogin.Flow.Loading.route
        // Loading is always added last, so the list is never empty here. With no other screens the
        // map is just start→Loading and Loading→parent.
        arrayOfScreens.add(routeLoading)

        if(arrayOfScreens.isNotEmpty()) {
            mapOfScreen["start"] = arrayOfScreens.first()
            // Each route is added at most once above, so no key is overwritten. The last element
            // maps to "parent" because it has no successor.
            arrayOfScreens.forEachIndexed { index, s ->
                if(arrayOfScreens.size > index+1) {
                    mapOfScreen[s] = arrayOfScreens[index+1]
                } else {
                    mapOfScreen[s] = "parent"
                }
            }
        }
        return mapOfScreen
    }

    suspend fun reloadRoute(): LinkedHashMap<String, String> {
        // Suspends, skipping Unknown and any other state, until the profile flow reaches Success
        // or Failed. If neither ever arrives, the call waits until its coroutine is cancelled.
        val state = profile.first { it is Success || it is Failed }
        if (state is Failed) {
            // Callers must catch this generic exception. No route is built or posted on failure.
            throw Exception("Firebase crashed")
        }
        val routeOfSteps = routeOfSteps(pref,state)
        // postValue publishes the route to observers asynchronously, and the same map is also
        // returned directly to the caller.
        _pathsForUser.postValue(routeOfSteps)
        return routeOfSteps
    }



    /**
     * Carries the title and description passed to setNewsMessage. Both may be null.
     */
    data class NewsMessage(
        val title: String?,
        val description: String?
    )

}
