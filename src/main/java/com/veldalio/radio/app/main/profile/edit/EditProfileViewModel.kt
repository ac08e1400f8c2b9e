/*
 * Keeps the edit-profile screen's editable fields and the place name for the post code, filling
 * them from the shared profile flow. At construction one collector copies each Success profile
 * into Compose text states on a main-thread scope and then asks updateLocation to resolve the post
 * code. A second collector adds a width query to every header image value. updateLocation looks up
 * the post office over the API and posts it to the location LiveData, falling back to an empty
 * string.
 */
package com.veldalio.radio.app.main.profile.edit

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.ProfileStatusRepository
import com.veldalio.radio.core.sealed.Success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class EditProfileViewModel(
    application: Application,
    private val apiRepository: ApiRepository,
    val appRepository: AppRepository,
    private val firebaseRepository: FirebaseRepository,
    private val profileStatusRepository: ProfileStatusRepository
) : AndroidViewModel(application) {

    val profile = profileStatusRepository.profileFlow

    private val _headerImage: MutableStateFlow<String?> = MutableStateFlow(null)
    val headerImage: StateFlow<String?> = _headerImage
    private var _location = MutableLiveData<String>()
    val location: LiveData<String> get() = _location

    val firstNameText = mutableStateOf("")
    val lastNameText = mutableStateOf("")
    val genderText = mutableStateOf("")
    val birthDayText = mutableStateOf("")
    val postCodeText = mutableStateOf("")

    /**
     * Kept so that onCleared can cancel the profile collector.
     */
    private var profileJob: Job? = null

    init {

        profileJob = viewModelScope.launch(Dispatchers.IO) {
            profileStatusRepository.profileFlow.collect {
                if (it is Success) {
                    val profileFlow = it.profile
                    // Compose state is updated on the main thread
                    MainScope().launch {
                        firstNameText.value = profileFlow?.firstName ?: ""
                        lastNameText.value = profileFlow?.lastName ?: ""
                        genderText.value = profileFlow?.gender ?: ""
                        birthDayText.value = profileFlow?.birthDate ?: ""
                        postCodeText.value = profileFlow?.postCode ?: ""

                        profileFlow?.postCode?.let { it1 -> updateLocation(it1) }
                    }
                }
            }
        }

        _location = MutableLiveData("")

        viewModelScope.launch(Dispatchers.IO) {
            appRepository.headerBackgroundImage.collect {
                // Each emitted value gets "?w=400" appended, so the header URL carries a width
                // query.
                _headerImage.value = "${it}?w=400"
            }
        }

    }

    override fun onCleared() {
        super.onCleared()
        profileJob?.cancel()
    }

    /**
     * Returns early when the code matches the current Success profile's post code and a location
     * is already shown. For example, profile "1234" with location "" still triggers a lookup.
     */
    internal fun updateLocation(postCode: String) {
        val postCodeIsDifferent = profile.value is Success
                &&
                (profile.value as Success).profile?.postCode != postCode

        val locationIsEmpty = location.value == ""

        if(
            !postCodeIsDifferent
            &&
            !locationIsEmpty
        )
        {
            return
        }

        // Only four-character codes reach the API. A code such as "123" clears location
        // synchronously, which LiveData allows only on the main thread.
        if (postCode.length == 4) { //todo lav extensionfunction til validering af postnummer
            viewModelScope.launch(Dispatchers.IO) {
                when (val response = apiRepository.getPostalCode(postCode)) {
                    is ResultWrapper.Success -> {
                        // Uses the first result's postoffice. An empty list, a null name or a
                        // non-Success response all post "".
                        if (response.value.isNotEmpty()) {
                            _location.postValue(response.value.firstOrNull()?.postoffice ?: "")
                        } else {
                            _location.postValue("")
                        }
                    }
                    else -> {
                        _location.postValue("")
                    }
                }
            }
        }else{
            _location.value = ""
        }
    }
}
