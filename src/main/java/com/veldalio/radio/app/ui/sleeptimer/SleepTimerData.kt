/*
 * Holds the list of sleep-timer choices offered to the user.
 */
package com.veldalio.radio.app.ui.sleeptimer

data class SleepTimerData(
    val listOfSleepTimers: List<SleepTimerUserChoice>,
)
