/*
 * Turns durations into display strings: an hours-and-minutes label for a length, or a clock-style
 * mm:ss or hh:mm:ss string. The millisecond entry point converts to whole seconds first.
 */
@file:JvmName("PodcastUtilsKt")

package com.veldalio.radio.app.main.podcast

fun fromMillisecondsToFinishedFormat(totalMilliseconds: Int): String {
    // Integer division drops leftover milliseconds, so 59999 becomes 59 seconds.
    val totalSeconds = totalMilliseconds / 1000
    return fromSecondsToFinishStringFormat(totalSeconds)
}

fun fromSecondsToFinishStringFormat(totalSeconds: Int): String {
    val hour = totalSeconds / 3600
    // Minutes come from what is left after whole hours, and seconds are dropped, so 3725 gives "1
    // t 2 min".
    val minutes = totalSeconds % 3600 / 60

    return if (hour == 0) "%d min".format(minutes) else "%d t %d min".format(hour, minutes)
}

fun fromSecondsToFormattedString(totalSeconds: Int): String {
    val hour = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    val totalSecond = totalSeconds % 60

    // The hour field is shown only when it is nonzero: 125 gives "02:05" and 3725 gives
    // "01:02:05".
    return if (hour == 0) "%02d:%02d".format(minutes, totalSecond) else "%02d:%02d:%02d".format(
        hour,
        minutes,
        totalSecond
    )
}

/**
 * Each part is truncated toward zero, so 65.9 gives "01:05".
 */
fun fromSecondsToFormattedString(totalSeconds: Float): String {
    val hour = (totalSeconds / 3600).toInt()
    val minutes = (totalSeconds % 3600 / 60).toInt()
    val totalSecond = (totalSeconds % 60).toInt()

    return if (hour == 0) "%02d:%02d".format(minutes, totalSecond) else "%02d:%02d:%02d".format(
        hour,
        minutes,
        totalSecond
    )
}
