package com.veldalio.radio.app.ui.radio

import androidx.compose.ui.unit.dp

/**
 * Spacing of the radio list: the side offset of in-app modules and the gap around each channel item.
 */
internal object Dimensions {
    val IN_APP_MODULE_OFFSET = 10.dp
    val RADIO_CHANNEL_ITEM_OFFSET = 5.dp
}
