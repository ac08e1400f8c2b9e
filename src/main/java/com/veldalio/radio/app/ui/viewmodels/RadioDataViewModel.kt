/*
 * Publishes a map from channel id to a StateFlow of that channel's detailed stream data. Each new
 * channel list from the repository produces a fresh map, and the StateFlows built for the previous
 * list are cancelled.
 */
package com.veldalio.radio.app.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.repositories.DataStreamRepository
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadioDetailed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RadioDataViewModel(appRepository: AppRepository, private val dataStreamRepository: DataStreamRepository) : ViewModel() {

    private val _channelDataFlow = MutableStateFlow<Map<Int, StateFlow<DataStreamOutputRadioDetailed>>>(mapOf())
    val channelDataFlow: StateFlow<Map<Int, StateFlow<DataStreamOutputRadioDetailed>>> = _channelDataFlow

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // collectLatest cancels this block when a new list arrives, and the stateIn coroutines
            // are children of this scope, so they stop along with it.
            appRepository.channelsByFlow.collectLatest { list -> coroutineScope {
                val map = mutableMapOf<Int, StateFlow<DataStreamOutputRadioDetailed>>()

                list.forEach { channel ->
                    channel.id?.let { id ->
                        val flow = dataStreamRepository.getDetailedDataForId(id)
                        // Suspending stateIn waits for a first value, so the map is emitted only
                        // after every channel with an id has produced one.
                        map[id] = flow.stateIn(this)
                    }
                }
                _channelDataFlow.emit(map)
            } }
        }
    }
}
