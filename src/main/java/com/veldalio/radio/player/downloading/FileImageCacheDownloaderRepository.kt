/*
 * Contract for fetching an image Uri into a local cached File.
 */
package com.veldalio.radio.player.downloading

import android.net.Uri
import java.io.File

interface FileImageCacheDownloaderRepository {
    suspend fun cacheFile(uri: Uri): File?
}
