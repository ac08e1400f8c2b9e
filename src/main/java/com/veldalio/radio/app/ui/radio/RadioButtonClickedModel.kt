/*
 * Pairs a channel id with a click flag, compared by value.
 */
package com.veldalio.radio.app.ui.radio

internal data class RadioButtonClickedModel (
        val channelId: Int,
        val click: Boolean
)
