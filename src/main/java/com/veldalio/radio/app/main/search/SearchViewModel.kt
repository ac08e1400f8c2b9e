/*
 * Mirrors three upstream flows into screen state: the last played item from recent storage, and
 * discovery content and a header image from the app repository. Each flow is collected in its own
 * IO coroutine launched in init, so all three run concurrently and stop when viewModelScope is
 * cancelled. storage is kept only as a constructor parameter.
 */
package com.veldalio.radio.app.main.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.network.model.HomeContentModel
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SearchViewModel(
    val appRepository: AppRepository,
    storage: PersistentStorageRecent,
    val musicServiceConnection: NewMusicServiceConnection
) : ViewModel() {

    private val _lastPlayedElement = MutableLiveData<PlayableMetadata?>()
    val lastPlayedElement: LiveData<PlayableMetadata?> = _lastPlayedElement

    private val _discoveryContent = MutableStateFlow<List<HomeContentModel>>(emptyList())
    val discoveryContent: StateFlow<List<HomeContentModel>> = _discoveryContent

    private val _headerImage = MutableStateFlow<String?>(null)
    val headerImage: StateFlow<String?> = _headerImage

    init {
        viewModelScope.launch(Dispatchers.IO) {
            storage.latestLastPlayedFlow.collect() {
                // Collection runs on an IO thread, and LiveData forbids setValue off the main
                // thread, so postValue is used.
                _lastPlayedElement.postValue(it)
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            appRepository.discoveryContent.collect() {
                // Replaces the initial empty list; StateFlow ignores an emission equal to the
                // current value.
                _discoveryContent.value = it
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
            appRepository.headerBackgroundImage.collect() {
                _headerImage.value = it
            }
        }
    }
}
