/*
 * Zero-argument click callback that passes the audio object it was built with to audioOnClick.
 */
package com.veldalio.radio.app.ui.home.content.components

import com.veldalio.radio.core.network.model.Audio

internal class SectionPlayerBoxAudioClick(
    private val audioOnClick: (Audio) -> Unit,
    private val audio: Audio
) : Function0<Unit> {
    override fun invoke() {
        audioOnClick(audio)
    }
}
