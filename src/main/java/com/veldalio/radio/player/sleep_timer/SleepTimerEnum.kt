/*
 * Sleep timer command names; the two action IDs match SleepTimerType's customAction values.
 */
package com.veldalio.radio.player.sleep_timer

const val COMMAND_SLEEP_TIMER_UPDATE = "sleep_timer_update"
const val CUSTOM_COMMAND_SET_SLEEP_TIMER_ACTION_ID = "SET_SLEEP_TIMER"
const val CUSTOM_COMMAND_CANCEL_SLEEP_TIMER_ACTION_ID = "CANCEL_SLEEP_TIMER"
