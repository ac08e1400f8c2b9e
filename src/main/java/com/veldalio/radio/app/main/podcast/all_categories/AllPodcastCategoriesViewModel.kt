/*
 * Fetches the podcast list for one endpoint as soon as the view model is created. It exposes that
 * list and a screen title as read-only LiveData. The fetch runs on the IO dispatcher in
 * viewModelScope, which ends it when the view model is cleared.
 */
package com.veldalio.radio.app.main.podcast.all_categories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.model.Podcast
import com.veldalio.radio.core.network.response.ResultWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AllPodcastCategoriesViewModel(
        private val apiRepository: ApiRepository,
        private val endpoint: String
) : ViewModel() {

    /**
     * Starts as an empty list, so observers get a non-null value before the load finishes.
     */
    private val _categories = MutableLiveData<ArrayList<Podcast>>(ArrayList())
    private val _title = MutableLiveData<String>()

    val categories: LiveData<ArrayList<Podcast>>
        get() = _categories

    val title: LiveData<String>
        get() = _title

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // Results arrive off the main thread, hence postValue; any non-success result leaves
            // the list as it was.
            when (val podcasts = apiRepository.getPodcasts(endpoint)) {
                is ResultWrapper.Success -> _categories.postValue(ArrayList(podcasts.value))
                else -> {}
            }
        }
    }

    /**
     * This assigns value directly, so it must be called on the main thread.
     */
    fun setTitle(title: String) {
        _title.value = title
    }
}
