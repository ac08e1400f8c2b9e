/*
 * Serves the profile screen with the auth state, a live profile and a header image URL with a
 * width query. Creation starts two coroutines on Dispatchers.IO: one relays each auth state and,
 * for each signed-in state, subscribes the shared profile listener for that user; the other
 * rewrites each header URL. The listener writes each profile event into LiveData. Clearing removes
 * the listener and cancels the auth collection.
 */
package com.veldalio.radio.app.ui.profile

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.Profile
import com.veldalio.radio.core.repositories.FirebaseSubscribedProfileEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscriptionRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.sealed.UserUnknown

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class UrlsViewModel(
    application: Application,
    val appRepository: AppRepository,
    val oneTrustRepository: OneTrustRepository,
    private val firebaseUserRepository: FirebaseUserRepository,
    private val firebaseSubscriptionRepository: FirebaseSubscriptionRepository
) : AndroidViewModel(application) {

    private val _profile = MutableLiveData<Profile>()
    val profile: LiveData<Profile> = _profile
    /**
     * One instance is passed to both subscribeToProfileMetadata and removeProfile.
     */
    private val profileListener = FirebaseSubscribedProfileEventListener { event ->
        _profile.value = event
    }

    /**
     * Reads UserUnknown until the repository emits its first state.
     */
    private val _user = MutableLiveData<FirebaseAuthUserState>(UserUnknown)
    val user: LiveData<FirebaseAuthUserState> = _user

    private val _headerImage = MutableStateFlow<String?>(null)
    val headerImage: MutableStateFlow<String?> = _headerImage

    private var userJob: Job? = null

    init {
        userJob = viewModelScope.launch(Dispatchers.IO) {
            // postValue is used because this collector runs off the main thread, where LiveData's
            // setValue throws.
            firebaseUserRepository.user.collect { state ->
                _user.postValue(state)
                if (state is UserSignedIn) {
                    // Runs on every signed-in emission, so each one subscribes again.
                    addValueEventListener(state)
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {
            // Each URL gets a width query, e.g. img.jpg becomes img.jpg?w=400.
            appRepository.headerBackgroundImage.collect { url ->
                _headerImage.value = "$url?w=400"
            }
        }
    }

    private fun addValueEventListener(userSignedIn: UserSignedIn) {
        firebaseSubscriptionRepository.subscribeToProfileMetadata(profileListener, userSignedIn)
    }

    private fun removeValueEventListener() {
        firebaseSubscriptionRepository.removeProfile(profileListener)
    }

    override fun onCleared() {
        super.onCleared()
        // The header collector needs no cancel here because viewModelScope is cancelled on
        // clearing.
        removeValueEventListener()
        userJob?.cancel()
    }
}
