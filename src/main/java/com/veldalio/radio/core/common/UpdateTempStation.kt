/*
 * Stores the station from new media metadata in the listener's tempStation, after reading the app
 * preferences once. In dev mode, a change of station also logs the current stream URL on the main
 * scope.
 */
package com.veldalio.radio.core.common

import androidx.media3.common.MediaMetadata
import com.veldalio.radio.core.persistent.AppDataStore
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

internal suspend fun updateTempStation(
    outer: NewMusicServiceConnectionImpl,
    listener: NewMusicServiceConnectionImpl.PlayerListener,
    mediaMetadata: MediaMetadata
) {
    // firstOrNull suspends until the first preferences snapshot arrives; a null result makes dev
    // mode count as false.
    val prefs = outer.prefs.data.firstOrNull()

    val devMode = prefs?.get(AppDataStore.DEV_MODE) ?: false
    if (devMode) {
        // In dev mode, log the current stream url whenever the station changes
        if (listener.tempStation != mediaMetadata.station) {
            val currentRadioUrl = prefs?.get(AppDataStore.CURRENT_STREAM_URL) ?: ""
            MainScope().launch {
                logUrlToBeShown(
                    currentRadioUrl = currentRadioUrl
                )
            }

            val oneTrustAccess =
                prefs?.get(AppDataStore.ONE_TRUST_C0004_ACCESS)
        }
    }


    // A null station stores null, so the next non-null station counts as a change.
    listener.tempStation = mediaMetadata.station?.toString()
}
