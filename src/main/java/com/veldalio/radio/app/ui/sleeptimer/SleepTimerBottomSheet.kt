/*
 * Shows a sleep-timer picker whose content follows the ViewModel's uiState: a loading indicator,
 * an error message, or a list of timer choices when the content is SleepTimerData. A second flow,
 * chosenSleepTimer, decides which row carries a check mark. Tapping a row passes the choice's time
 * first to the caller's onTimeSelected and then to the ViewModel's setSleepTimer. SleepTimerRow
 * draws a single choice and reports the tap back with that choice.
 */
package com.veldalio.radio.app.ui.sleeptimer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veldalio.radio.app.ui.state.GenericErrorUi
import com.veldalio.radio.app.ui.state.GenericLoadingUi
import com.veldalio.radio.app.ui.state.UiState
import org.koin.androidx.compose.koinViewModel

// loaderColor is only used for the loading indicator
@Composable
fun SleepTimerBottomSheet(loaderColor: Color = Color.Unspecified, onTimeSelected: (Long) -> Unit) {
    val vm: SleepTimerViewModel = koinViewModel()
    // Collected at the top so every row recomposes when the chosen timer changes, not only when
    // uiState does.
    val chosenSleepTimer = vm.chosenSleepTimer.collectAsState()

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        val state = vm.uiState.collectAsState()
        when (val it = state.value) {
            is UiState.Loading -> GenericLoadingUi(color = loaderColor)
            is UiState.Error -> GenericErrorUi(errorText = it.message)
            is UiState.Content<*> -> {
                // Content holds data of any type, so only a SleepTimerData payload is drawn; any
                // other payload leaves the sheet empty.
                when (val result = it.data) {
                    is SleepTimerData -> {
                        LazyColumn(Modifier.fillMaxSize()) {
                            item {}
                            items(result.listOfSleepTimers) {
                                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                    // NO_PAUSE is never marked, even when it is the chosen value;
                                    // any other choice is marked only when it equals the chosen
                                    // one.
                                    val selected = (chosenSleepTimer.value == it) &&
                                            (chosenSleepTimer.value != SleepTimerUserChoice.NO_PAUSE)
                                    // The caller hears about the tap before the ViewModel does,
                                    // and both receive the same time value.
                                    SleepTimerRow(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(26.dp),
                                        sleepTimerUserChoice = it,
                                        selected = selected,
                                        onClick = { choicen ->
                                            onTimeSelected.invoke(choicen.time)
                                            vm.setSleepTimer(choicen.time)
                                        })

                                    HorizontalDivider(
                                        Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }
}

@Composable
fun SleepTimerRow(
    modifier: Modifier = Modifier,
    sleepTimerUserChoice: SleepTimerUserChoice,
    selected: Boolean = false,
    onClick: (SleepTimerUserChoice) -> Unit
) {
    Row(
        modifier.clickable {
            onClick.invoke(sleepTimerUserChoice)
        },
        Arrangement.Start,
        Alignment.CenterVertically
    ) {
        Text(
            text = sleepTimerUserChoice.text,
            modifier = Modifier.weight(1f),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        if (selected) {
            Text(
                "✓",
                fontSize = 18.sp,
            )
        }
    }
}
