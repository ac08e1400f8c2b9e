/*
 * Changes an episode's completed status through FirebaseRepository from menu actions. Each call
 * launches its repository write on the IO dispatcher inside viewModelScope, so callers return at
 * once and pending work is cancelled when the ViewModel is cleared.
 */
package com.veldalio.radio.app.ui.buttons

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.core.repositories.FirebaseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EpisodeMoreMenuViewModel(val firebaseRepository: FirebaseRepository) : ViewModel() {

    fun markedAsCompleted(episodeId: Int, progressAvailable: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // When progress is available, completion goes through the stopped-at write with null
            // as its first argument, and markAsCompleted is not called.
            if (progressAvailable) {
                firebaseRepository.writeToUserPodcastStoppedAtWithRespond(null, episodeId)
            } else {
                firebaseRepository.markAsCompleted(episodeId)
            }
        }
    }

    fun unMarkedCompleted(episodeId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            firebaseRepository.unMarkCompleted(episodeId)
            delay(500)
        }
    }
}
