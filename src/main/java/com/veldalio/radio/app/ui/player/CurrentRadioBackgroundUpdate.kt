package com.veldalio.radio.app.ui.player

import androidx.compose.runtime.MutableState
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.RadioChannelItem

/* Step for updating the current active radio's background */
private class CurrentRadioBackgroundUpdate(
    private val currentActiveMediaId: List<String>?,
    private val channels: List<RadioChannelItem>?,
    private val rememberBackground: MutableState<String>,
    private val heightToPx: Int,
    private val widthToPx: Int
) {
    /**
     * Expects an id list like ["radio", "12"] and looks up channel 12.
     */
    fun invoke() {
        /* Run only if the list isn't null, the current active media is a radio, and there is a second part to the media id with the radio channel id */
        if (currentActiveMediaId != null && currentActiveMediaId.getOrNull(0) == "radio" && currentActiveMediaId.size > 1) {
            /* Try to parse the string into an integer -> radio channel id */
            val idToInt: Int? = currentActiveMediaId[1].toIntOrNull()

            // A non-numeric channel id leaves the current background untouched.
            if (idToInt != null) {
                val newMatchedChannel = channels?.find { it.id == idToInt }
                // Size is passed as a query string. For example, heightToPx 1920 and widthToPx
                // 1080 give "?h=1920&w=1080".
                val newImageUrl = newMatchedChannel?.getImageUrl(
                    imageType = RadioChannelImageType.APP_PLAYER_BACKGROUND,
                    quality = "?h=$heightToPx&w=$widthToPx",
                )

                // No matching channel or no image clears the background to "".
                rememberBackground.value = newImageUrl ?: ""
            }
        }
    }
}

/**
 * Sets [background] to the player background image of the radio channel in
 * [currentActiveMediaId], sized to the given pixel height and width.
 */
internal fun loadBigPlayerBackground(
    currentActiveMediaId: List<String>?,
    channels: List<RadioChannelItem>?,
    background: MutableState<String>,
    heightToPx: Int,
    widthToPx: Int,
) {
    CurrentRadioBackgroundUpdate(currentActiveMediaId, channels, background, heightToPx, widthToPx).invoke()
}
