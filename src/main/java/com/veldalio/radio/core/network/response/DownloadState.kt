package com.veldalio.radio.core.network.response

/**
 * State of a podcast episode download, stored with the episode's row
 * ("downloading", "done", "failed").
 */
sealed class DownloadState {
    data object Downloading : DownloadState()

    data object Finished : DownloadState()

    data object Failed : DownloadState()
}
