package com.veldalio.radio.app.ui.sleeptimer

import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey

/**
 * The sleep timer choices of the sleep-timer sheet, in the order they are listed: time is the
 * duration in milliseconds handed to the player's SET_SLEEP_TIMER command (0 for no stop), text
 * is the row's label.
 */
enum class SleepTimerUserChoice(val time: Long, val text: String) {
    NO_PAUSE(0L, StringProvider.get(StringProviderKey.NO_PAUSE)),
    MINUTES_15(15 * 60_000L, StringProvider.get(StringProviderKey.MINUTES, 15)),
    MINUTES_30(30 * 60_000L, StringProvider.get(StringProviderKey.MINUTES, 30)),
    MINUTES_45(45 * 60_000L, StringProvider.get(StringProviderKey.MINUTES, 45)),
    HOURS_1(60 * 60_000L, StringProvider.get(StringProviderKey.TIMER, 1)),
    HOURS_2(2 * 60 * 60_000L, StringProvider.get(StringProviderKey.TIMER, 2)),
}
