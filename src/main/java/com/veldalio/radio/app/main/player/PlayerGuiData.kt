package com.veldalio.radio.app.main.player

/**
 * PlayerGuiData holds the data needed in gui.
 */
open class PlayerGuiData(
    val title: String,
    val subtitle: String,
    val image: String,
    val maxDuration: Long? = null
)
