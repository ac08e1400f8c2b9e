/*
 * Steps podcast playback speed through 1.0x, 1.5x and 2.0x, turning the current label into the
 * next label or speed value.
 */
@file:JvmName("BigPodcastPlayerUtilsKt")

package com.veldalio.radio.app.main.player.big_player.podcast

private val speeds: ArrayList<Float> = arrayListOf(1.0f, 1.5f, 2.0f)

fun getNextSpeedText(text: String): String {
    return when (text) {
        "1.0x" -> "1.5x"
        "1.5x" -> "2.0x"
        else -> "1.0x"
    }
}

/**
 * Reads from the speeds list, so "1.5x" gives 2.0f and "2.0x" wraps to 1.0f.
 */
fun getNextSpeed(text: String): Float {
    return when (text) {
        "1.5x" -> speeds[2]
        "2.0x" -> speeds[0]
        else -> speeds[1]
    }
}
