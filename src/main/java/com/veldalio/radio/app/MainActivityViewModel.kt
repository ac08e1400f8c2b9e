/*
 * Backs the main activity. On creation it starts the prioritized download controller, copies the
 * schedule repository's flow into scheduleData and observes the download-status LiveData to derive
 * isLoading. The navigation intent starts as the launch intent and is replaced through
 * updateIntent. The remaining methods run one-off Firebase writes on IO coroutines in
 * viewModelScope, or log a lifecycle event. These coroutines are cancelled when the view model is
 * cleared, and onCleared also removes the forever observer registered in init.
 */
package com.veldalio.radio.app

import android.content.Intent

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.veldalio.radio.app.event.subscribe.EventRepository
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.database.prioritized.PrioritizedDownload
import com.veldalio.radio.core.database.prioritized.PrioritizedDownloadController
import com.veldalio.radio.core.database.prioritized.PrioritizedStatus
import com.veldalio.radio.core.database.prioritized.PrioritizedTaskType
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.persistent.PersistentGuidStorage
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.FirebaseSubscriptionRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import com.veldalio.radio.core.repositories.ScheduleMetadataRepository
import com.veldalio.radio.logging.lifecycle.LifecycleOnCreateEvent
import com.veldalio.radio.logging.proxy.LoggerProxy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MainActivityViewModel(
    val appRepository: AppRepository,
    val musicServiceConnection: NewMusicServiceConnection,
    val iLogger: LoggerProxy,
    val oneTrustRepository: OneTrustRepository,
    private val firebaseAuthenticator: FirebaseAuthenticator,
    val storage: PersistentStorageRecent,
    val eventRepository: EventRepository,
    val persistentGuidStorage: PersistentGuidStorage,
    val firebaseRepository: FirebaseRepository,
    val firebaseUserRepository: FirebaseUserRepository,
    private val firebaseSubscriptionRepository: FirebaseSubscriptionRepository,
    private val scheduleMetadataRepository: ScheduleMetadataRepository,
    priorityDownloadController: PrioritizedDownloadController,
    val pref: DataStore<Preferences>,
    private val firstIntent: Intent
) :
    ViewModel() {

    /**
     * Starts as an empty map until the schedule repository's flow first emits; map values may be
     * null.
     */
    private val _scheduleData: MutableStateFlow<Map<Int, FirebaseScheduleData?>> =
        MutableStateFlow(emptyMap())

    val scheduleData: StateFlow<Map<Int, FirebaseScheduleData?>> = _scheduleData
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    private val _intentToNavigate = MutableLiveData<Intent>(firstIntent)
    val intentToNavigate: LiveData<Intent> = _intentToNavigate
    private val serviceJob = SupervisorJob()

    /**
     * Only the last SPLASHSCREEN or SETTINGS entry in the list decides the value, because later
     * matches overwrite earlier ones. For example, [SPLASHSCREEN SUCCESS, SETTINGS FAILED] gives
     * false. A null list, or one with no matching entries, also gives false. Task types and
     * statuses are compared as enum toString strings.
     */
    private val isLoadingObserver: (List<PrioritizedDownload>?) -> Unit =
        { downloads ->

            // The status of the last initial download (settings or splashscreen) decides the value.
            var isLoading = false
            downloads?.forEach {
                if (it.taskType == PrioritizedTaskType.SPLASHSCREEN.toString() ||
                    it.taskType == PrioritizedTaskType.SETTINGS.toString()
                ) {
                    isLoading = it.status == PrioritizedStatus.SUCCESS.toString()
                }
            }

            _isLoading.postValue(isLoading)
        }

    init {
        // The collection runs until viewModelScope is cancelled in onCleared. Because StateFlow
        // conflates, a slow collector of scheduleData only sees the latest map.
        viewModelScope.launch(context = Dispatchers.IO) {
            scheduleMetadataRepository.scheduleFlow.collect {
                _scheduleData.emit(it)
            }
        }
        priorityDownloadController.start()

        // observeForever is not tied to a lifecycle, so the observer stays registered until the
        // removeObserver call in onCleared. LiveData also requires this call to be made on the
        // main thread.
        appRepository.statusDownloadWork.observeForever(isLoadingObserver)
    }

    override fun onCleared() {
        super.onCleared()
        serviceJob.cancel()
        appRepository.statusDownloadWork.removeObserver(isLoadingObserver)
    }

    fun updateIntent(intent: Intent?) {
        // Setting value directly must happen on the main thread. A null argument is stored as is,
        // so observers receive null.
        _intentToNavigate.value = intent
    }

    /**
     * Write the fcm token to firebase when one is available.
     */
    fun updateFcmToken() {
        viewModelScope.launch(context = Dispatchers.IO) {
            // When no token is available (null), nothing is written.
            firebaseAuthenticator.getFcmToken()?.let {
                firebaseRepository.writeFcmToken(it)
            }
        }
    }

    /**
     * Write the notification status to firebase.
     */
    fun updateNotificationStatus() {
        viewModelScope.launch(context = Dispatchers.IO) {
            firebaseRepository.writeNotificationStatus()
        }
    }

    /**
     * For logged-in users, log the lifecycle on-create event.
     */
    fun logLifeEventOnCreate() {
        if (firebaseAuthenticator.isUserLoggedIn()) {
            iLogger.event(LifecycleOnCreateEvent())
        }
    }
}
