/*
 * Downloads images through Glide into the app cache directory and reuses them by a name taken from
 * the Uri path. A repeat call for the same path returns the existing file without downloading
 * again.
 */
package com.veldalio.radio.player.downloading

import android.content.Context
import android.net.Uri
import com.bumptech.glide.Glide
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileImageCacheDownloaderRepositoryImpl(private val context: Context) :
    FileImageCacheDownloaderRepository {
    /**
     * Returns null when the Uri has no usable path or the download fails. For example, a Uri whose
     * encoded path is "/art/a.png" maps to "art:a.png" in cacheDir.
     */
    override suspend fun cacheFile(uri: Uri): File? {
        // Cache file name: the path without its first character, slashes replaced by colons
        val path = uri.encodedPath?.substring(1)?.replace("/", ":")?.takeIf { it.isNotEmpty() }
            ?: return null

        val localFile = File(context.cacheDir, path)
        if (localFile.exists()) return localFile

        return try {
            // The blocking Future.get runs on the IO dispatcher so it does not stall the caller's
            // thread. A download slower than the timeout throws and yields null.
            val download = withContext(Dispatchers.IO) {
                Glide
                    .with(context)
                    .asFile()
                    .load(uri)
                    .submit()
                    .get(DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            }
            // If the rename fails, Glide's own cache file is returned, so the next call will
            // download again.
            if (download.renameTo(localFile)) localFile else download
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the generic catch below.
            throw e
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val DOWNLOAD_TIMEOUT_SECONDS = 30L
    }
}
