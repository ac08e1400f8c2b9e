/*
 * Backs the user-confirmation steps of login by mirroring the signed-in user's Firebase profile
 * and interests into LiveData, resolving a location from the profile's post code, and keeping
 * per-channel "channel_<id>" flags in the preferences DataStore in step with the channels
 * subscribed in Firebase. The constructor starts three coroutines: an ad-preference fetch, a
 * collector that attaches the Firebase listeners once a UserSignedIn is emitted, and a collector
 * of the channel list that refreshes existing flags. The screens then record interest choices in a
 * pending map and call notificationSubmit or interestSubmit to store completion flags and push the
 * choices to Firebase. onCleared detaches the listeners and stops the user collector.
 */
package com.veldalio.radio.app.startup_flow.login.flow

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.app.event.subscribe.EventRepository
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.Profile
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.model.AdCategoryInterestResponse
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.FirebaseSubscribedInterestEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscribedProfileEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscriptionRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.core.sealed.UserSignedIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class ConfirmUserStepsViewModel(
    application: Application,
    private val apiRepository: ApiRepository,
    val appRepository: AppRepository,
    val oneTrustRepository: OneTrustRepository,
    val firebaseRepository: FirebaseRepository,
    val eventRepository: EventRepository,
    val musicServiceConnection: NewMusicServiceConnection,
    private val firebaseSubscriptionRepository: FirebaseSubscriptionRepository,
    private val firebaseUserRepository: FirebaseUserRepository,
    val pref: DataStore<Preferences>
) : AndroidViewModel(application) {
    private val _channels = MutableStateFlow<List<RadioChannelItem>>(emptyList())
    val channels = _channels
    private val _interest = MutableLiveData<List<String>>()
    val interest: LiveData<List<String>> get() = _interest
    private val _visitedScreen = MutableLiveData<String>()
    val visitedScreen: LiveData<String> get() = _visitedScreen
    /**
     * Starts as an empty map rather than unset, so updateInterest has a map to copy and does not
     * return early.
     */
    private val _pendingInterest = MutableLiveData(mapOf<Int, Boolean>())
    val pendingInterest: LiveData<Map<Int, Boolean>> get() = _pendingInterest
    private val serviceJob = SupervisorJob()

    private val _adCategoriesFromServer = MutableLiveData<List<AdCategoryInterestResponse>>()

    val adCategoriesFromServer: LiveData<List<AdCategoryInterestResponse>> = _adCategoriesFromServer

    private val _profile = MutableLiveData<Profile>()
    val profile: LiveData<Profile> = _profile
    /**
     * Post code of the last lookup that was started, so repeated profile events with the same code
     * do not query the API again.
     */
    private val lastPostCode = MutableLiveData<String>()
    private val _location = MutableLiveData<String>()
    val location: LiveData<String> = _location

    private val _syncFirebaseSubs = MutableLiveData(false)
    val syncFirebaseSubs: LiveData<Boolean> = _syncFirebaseSubs

    private val profileListener: FirebaseSubscribedProfileEventListener =
        FirebaseSubscribedProfileEventListener { profile ->
            _profile.value = profile
            // Only post codes of exactly four characters trigger a lookup; for any other length
            // the location keeps its previous value. For example, "0150" arriving twice queries
            // once, while "015" queries nothing.
            if (profile.postCode.length == 4) {
                if (lastPostCode.value != profile.postCode) {
                    // The lookup runs on the IO dispatcher, so results are published with
                    // postValue, and the last post code is recorded as soon as the request is
                    // launched rather than when it finishes.
                    CoroutineScope(Dispatchers.IO).launch {
                        when (val result = apiRepository.getPostalCode(profile.postCode)) {
                            is ResultWrapper.Success -> {
                                if (result.value.isNotEmpty()) {
                                    // Takes the first match's postoffice, with null mapped to an
                                    // empty string; an empty result or a failed call also yields
                                    // an empty location.
                                    val location = result.value.first().postoffice ?: ""
                                    _location.postValue(location)
                                } else {
                                    _location.postValue("")
                                }
                            }

                            else -> {
                                _location.postValue("")
                            }
                        }
                    }
                    lastPostCode.value = profile.postCode
                }
            }
        }

    private val interestListener: FirebaseSubscribedInterestEventListener =
        FirebaseSubscribedInterestEventListener { interests ->
            _interest.value = interests
        }

    /**
     * Held so onCleared can cancel the user collector, which runs in its own scope rather than
     * viewModelScope.
     */
    private var userJob: Job? = null
    internal fun addValueEventListeners(signedIn: UserSignedIn) {
        firebaseSubscriptionRepository.subscribeToProfileMetadata(profileListener, signedIn)
        firebaseSubscriptionRepository.subscribeInterestMetadata(interestListener, signedIn)
    }

    private fun removeValueEventListener() {
        firebaseSubscriptionRepository.removeProfile(profileListener)
        firebaseSubscriptionRepository.removeInterestSubscription(interestListener)
    }

    init {
        refreshAd()
        userJob = CoroutineScope(Dispatchers.IO).launch {
            firebaseUserRepository.user.collect {
                // Every UserSignedIn emission subscribes both listeners using that emission.
                if (it is UserSignedIn) {
                    addValueEventListeners(it)
                }
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            appRepository.channelsByFlow.collect { channelItems ->
                _channels.value = channelItems
                // A child coroutine per emission, so fetching the subscribed channels from
                // Firebase does not hold up collection of the next channel list.
                launch {
                    val list = firebaseRepository.getSubscribedChannels()
                    pref.edit {
                        for (item in channelItems) {
                            // Only flags that already exist are rewritten; a channel with no
                            // stored key gets none here, unlike syncFirebaseSubscriptions, which
                            // writes every channel.
                            if (it.contains(booleanPreferencesKey("channel_" + item.id))) {
                                it[booleanPreferencesKey("channel_" + item.id)] =
                                    list.contains(item.id.toString())
                            }
                            // While the welcome banner is done but the notification step is not,
                            // the channel stored under the welcome key is forced on whatever
                            // Firebase says. For example, a welcome value of 12 with no
                            // notification key sets "channel_12" to true. A value of -1 is
                            // skipped.
                            if (it.contains(AppDataStore.WELCOME_BANNER_DONE_KEY) && !it.contains(
                                    AppDataStore.NOTIFICATION_DONE_KEY
                                )
                            ) {
                                val welcomeDone = it[AppDataStore.WELCOME_BANNER_DONE_KEY]
                                if (welcomeDone != -1) {
                                    it[booleanPreferencesKey(
                                        "channel_" + welcomeDone
                                    )] = true
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches both Firebase listeners and cancels the user collector.
     */
    override fun onCleared() {
        super.onCleared()
        removeValueEventListener()
        userJob?.cancel()
    }

    fun syncFirebaseSubscriptions() {
        CoroutineScope(Dispatchers.IO).launch {
            val subscribedChannels = firebaseRepository.getSubscribedChannels()
            // Uses the current snapshot of the channel list; if the list is still empty, no
            // per-channel flag is written.
            val channelItems = channels.value
            Timber.i("SyncFirebaseSubs: $subscribedChannels, $channelItems")
            // Store a flag per channel telling whether it is subscribed in Firebase
            pref.edit {
                for (c in channelItems) {
                    it[booleanPreferencesKey("channel_" + c.id)] =
                        subscribedChannels.contains(c.id.toString())
                }
                if (it.contains(AppDataStore.WELCOME_BANNER_DONE_KEY) && !it.contains(
                        AppDataStore.NOTIFICATION_DONE_KEY
                    )
                ) {
                    val welcomeDone = it[AppDataStore.WELCOME_BANNER_DONE_KEY]
                    if (welcomeDone != -1) {
                        it[booleanPreferencesKey(
                            "channel_" + welcomeDone
                        )] = true
                    }
                }
            }
            // Posted only after the DataStore edit has finished, so observers see the flags
            // already stored.
            _syncFirebaseSubs.postValue(true)
        }
    }

    /**
     * Copies the map so LiveData receives a new instance. For example, {3=true} with (5, false)
     * becomes {3=true, 5=false}.
     */
    fun updateInterest(id: Int, selected: Boolean) {
        val currentMap = pendingInterest.value?.toMutableMap() ?: return
        currentMap[id] = selected
        _pendingInterest.value = currentMap
    }

    /**
     * Replaces the whole pending selection, discarding any earlier updateInterest changes.
     */
    fun updateStartPending(map: Map<Int, Boolean>) {
        _pendingInterest.value = map
    }

    fun setVisited(route: String) {
        _visitedScreen.value = route
    }

    /**
     * Only a successful response is published; on failure adCategoriesFromServer keeps no value.
     */
    private fun refreshAd() {
        CoroutineScope(Dispatchers.IO + serviceJob).launch {
            val result = apiRepository.getAdPrefs()
            if (result is ResultWrapper.Success) {
                _adCategoriesFromServer.postValue(result.value)
            }
        }
    }

    /**
     * Setting the notification flag ends the forced welcome-channel override used by init and
     * syncFirebaseSubscriptions. If the welcome channel's flag is true, that one channel is
     * written to Firebase inside the same edit, and changesSubscription is called after the edit
     * completes.
     */
    fun notificationSubmit() {
        CoroutineScope(Dispatchers.IO + serviceJob).launch {
            pref.edit {
                it[AppDataStore.NOTIFICATION_DONE_KEY] = true
                if (it.contains(AppDataStore.WELCOME_BANNER_DONE_KEY)) {
                    val welcomeDone = it[AppDataStore.WELCOME_BANNER_DONE_KEY]
                    if (welcomeDone != null && welcomeDone != -1) {
                        val isChecked =
                            it[booleanPreferencesKey("channel_" + welcomeDone)]
                        if (isChecked == true) {
                            firebaseRepository.writeToOneSubscribedChannel(
                                welcomeDone.toString()
                            )
                        }
                    }
                }
            }
            eventRepository.changesSubscription()
        }
    }

    /**
     * Marks the interest step done before writing the pending selections to Firebase; if the
     * pending value is unset, an empty map is written.
     */
    fun interestSubmit() {
        CoroutineScope(Dispatchers.IO + serviceJob).launch {
            pref.edit {
                it[AppDataStore.INTEREST_DONE_KEY] = true
            }
            firebaseRepository.writeInterest(pendingInterest.value ?: emptyMap())
        }
    }
}
