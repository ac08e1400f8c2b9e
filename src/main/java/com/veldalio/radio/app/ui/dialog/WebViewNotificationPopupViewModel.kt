/*
 * Exposes the signed-in user's id, ID token, profile and header image as observable state for the
 * notification popup. One coroutine follows the user stream. For a signed-in user, it posts the
 * id, subscribes the shared profile listener and fetches a token. Another coroutine mirrors the
 * header image, and onCleared unsubscribes the listener and stops the user collection.
 */
package com.veldalio.radio.app.ui.dialog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.Profile
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseSubscribedProfileEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscriptionRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.sealed.UserSignedIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class WebViewNotificationPopupViewModel(
    application: Application,
    val appRepository: AppRepository,
    private val firebaseSubscriptionRepository: FirebaseSubscriptionRepository,
    private val firebaseUserRepository: FirebaseUserRepository,
    internal val authenticator: FirebaseAuthenticator,
) : AndroidViewModel(application) {
    /**
     * Stays null until the first token fetch succeeds, and later sign-ins overwrite it.
     */
    internal val _getIdToken = MutableLiveData<String?>(null)
    val getIdToken: LiveData<String?> get() = _getIdToken

    private val _profile = MutableLiveData<Profile>()
    val profile: LiveData<Profile> = _profile

    internal val _userId = MutableLiveData<String>()
    val userId: LiveData<String> = _userId

    internal val _headerImage: MutableStateFlow<String?> = MutableStateFlow(null)
    val headerImage: MutableStateFlow<String?> = _headerImage

    /**
     * Only one instance exists, so the object removed in onCleared is the one every subscription
     * registered.
     */
    private val profileListener: FirebaseSubscribedProfileEventListener
    private var userJob: Job? = null


    init {
        profileListener = FirebaseSubscribedProfileEventListener {
            _profile.value = it
        }

        userJob =
            viewModelScope.launch(Dispatchers.IO) {
                // Each signed-in emission subscribes again and requests a token, so repeated
                // emissions repeat both steps.
                firebaseUserRepository.user.collect { user ->
                    when (user) {
                        is UserSignedIn -> {
                            // Uses postValue because this runs on the IO dispatcher, not the main
                            // thread.
                            _userId.postValue(user.uid.toString())

                            addValueEventListener(user)
                            // Fetch the ID token without forcing a refresh
                            authenticator.getIdToken(false).addOnSuccessListener {
                                _getIdToken.value = it
                            }
                        }

                        else -> {
                            // Any state other than UserSignedIn clears the id, but leaves the
                            // profile subscription and token as they were.
                            _userId.postValue(null)
                        }
                    }
                }
            }


        viewModelScope.launch(Dispatchers.IO) {
            // Each emitted header image replaces the state flow value, and this job ends when
            // viewModelScope is cancelled.
            appRepository.headerBackgroundImage.collect {
                _headerImage.value = it
            }
        }


    }

    internal fun addValueEventListener(userSignedIn: UserSignedIn) {
        firebaseSubscriptionRepository.subscribeToProfileMetadata(
            profileListener,
            userSignedIn
        )

    }


    private fun removeValueEventListener() {
        firebaseSubscriptionRepository.removeProfile(profileListener)
    }

    /**
     * Unsubscribes the profile listener first, then stops the user collection so no later sign-in
     * subscribes it again.
     */
    override fun onCleared() {
        super.onCleared()
        removeValueEventListener()
        userJob?.cancel()
    }
}
