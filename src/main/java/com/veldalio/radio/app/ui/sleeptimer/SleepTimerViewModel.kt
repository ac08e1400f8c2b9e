/*
 * Shows a fixed list of sleep timer choices and keeps the selected one in sync with the music
 * service. On creation, uiState gets every SleepTimerUserChoice entry, and a collector watches the
 * service's sleepTimer flow. User picks go through setSleepTimer, which waits briefly, updates
 * chosenSleepTimer and then sends a set-timer command to the service.
 */
package com.veldalio.radio.app.ui.sleeptimer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.app.ui.state.UiState
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.player.sleep_timer.SleepTimerType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SleepTimerViewModel(
    private val musicServiceConnection: NewMusicServiceConnection
): ViewModel() {
    private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = _uiState
    private val _chosenSleepTimer = MutableStateFlow(SleepTimerUserChoice.NO_PAUSE)
    internal val chosenSleepTimer: StateFlow<SleepTimerUserChoice> = _chosenSleepTimer
    /**
     * Holds the pending setSleepTimer launch so that a newer call can cancel it before it takes
     * effect.
     */
    private var debounceJob: Job? = null

    init {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _uiState.value = UiState.Content(
                    SleepTimerData(
                        SleepTimerUserChoice.entries
                    )
                )
            } catch (ex: Exception) {
                _uiState.value = UiState.Error(ex.message ?: "Noe gikk galt!")
            }
        }
        viewModelScope.launch(Dispatchers.IO) {
           // Only a zero or negative value from the service changes the choice, resetting it to
           // NO_PAUSE.
           musicServiceConnection.sleepTimer.collect{
               _chosenSleepTimer.emit(
                   if(it <= 0){
                       SleepTimerUserChoice.NO_PAUSE
                   } else {
                       // TODO hvis timeren ikker er i listen så må vi sette den til no_pause eller se om vi kan finne en som passer?
                       return@collect
                   }
               )
           }
        }
    }


    fun setSleepTimer(time: Long) {
        // Cancelling the previous job means that taps within 100 ms of each other send only the
        // last time to the service.
        debounceJob?.cancel()
        debounceJob = viewModelScope.launch(Dispatchers.IO) {
            delay(100)

            // A time that matches no entry shows NO_PAUSE, but the raw time is still sent below.
            _chosenSleepTimer.value =
                SleepTimerUserChoice.entries.firstOrNull { it.time == time }
                    ?: SleepTimerUserChoice.NO_PAUSE

            withContext(Dispatchers.Main) {
                musicServiceConnection.sendCommand(
                    SleepTimerType.SET_SLEEP_TIMER.customAction,
                    SleepTimerType.SET_SLEEP_TIMER.buildBundle(
                        time
                    )
                )
            }
        }
    }
}
