/*
 * Backs a profile screen with storage usage from the app repository, a developer-mode flag and a
 * header image address, and forwards first-name deletion to the Firebase repository. The init
 * block starts two coroutines in viewModelScope. One fetches developer mode once, and the other
 * keeps collecting header image changes until the ViewModel is cleared.
 */
package com.veldalio.radio.app.ui.profile

import android.app.Application

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.repositories.FirebaseRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class ProfilePreferenceViewModel(
    val pref: DataStore<Preferences>,
    application: Application,
    val appRepository: AppRepository,
    private val firebaseRepository: FirebaseRepository
) : AndroidViewModel(application) {

    val storageUsages: LiveData<String> = appRepository.podcastStorageUsage()

    /**
     * Has no value until the developer-mode fetch in init posts one, so observers see nothing
     * before then.
     */
    private var _isDeveloper = MutableLiveData<Boolean>()
    val isDeveloper: LiveData<Boolean>
        get() = _isDeveloper

    private val _headerImage: MutableStateFlow<String?> = MutableStateFlow(null)
    val headerImage: MutableStateFlow<String?> = _headerImage

    // Lifecycle management
    private val serviceJob = SupervisorJob()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val devModeStatus = firebaseRepository.getDeveloperMode()
            _isDeveloper.postValue(devModeStatus)
        }

        viewModelScope.launch(Dispatchers.IO) {
            appRepository.headerBackgroundImage
                .collect { it -> _headerImage.value = it + "?w=400" }
        }
    }

    fun deleteFirstName() {
        viewModelScope.launch(Dispatchers.IO) {
            firebaseRepository.deleteFirstName()
        }
    }

    override fun onCleared() {
        super.onCleared()
        serviceJob.cancel()
    }
}
