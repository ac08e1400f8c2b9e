/*
 * Serves album art as read-only file descriptors through content URIs. mapUri turns a remote image
 * URI into a content URI for this provider and stores the pair in uriMap. openFile later resolves
 * that content URI to a file in the app cache, downloading it with Glide on the first request. The
 * insert, query, update, delete and getType methods serve no data.
 */
package com.veldalio.radio.player

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor

import com.bumptech.glide.Glide

import java.io.File
import java.io.FileNotFoundException
import java.util.Collections
import java.util.concurrent.TimeUnit

import timber.log.Timber

@Suppress("BlockingMethodInNonBlockingContext")
class AlbumArtContentProvider : ContentProvider() {

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        Timber.i("update gets called $uri")
        return 0
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {

        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
       return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? = null

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val context = context ?: return null
        var file = File(context.cacheDir, uri.path.toString())
        val baseDir = context.cacheDir.canonicalFile
        // Rejects any path whose canonical form lies outside the cache directory, such as one with
        // ../ segments. The separator suffix stops a sibling such as cacheDir-other from matching.
        if (!file.canonicalPath.startsWith(baseDir.path + File.separator)) {
            throw FileNotFoundException(uri.path)
        }

        // A cached file is reused. Otherwise the URI must already be registered by mapUri, because
        // uriMap lives only in memory.
        if(!file.exists()) {
            val requestUrl = uriMap[uri] ?: throw FileNotFoundException(uri.path)

            // Blocks the calling thread for up to 30 seconds; a timeout or a failed load makes get
            // throw instead of returning.
            val fileNameFromCallback = Glide
                .with(context)
                .asFile()
                .load(requestUrl)
                .submit()
                .get(DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)

            // A successful move caches the image under the mapped name, so later opens skip the
            // download.
            if (!fileNameFromCallback.renameTo(file)) {
                // When the move into cacheDir fails, the descriptor opens the file Glide returned.
                file = fileNameFromCallback
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }




    companion object {
        private const val DOWNLOAD_TIMEOUT_SECONDS = 30L
        /**
         * Maps each content URI made by mapUri to its remote URI. It is synchronized because
         * mapUri and openFile may run on different threads.
         */
        private val uriMap = Collections.synchronizedMap(mutableMapOf<Uri, Uri>())

        enum class AlbumContentStatus{
            PENDING,
            FAILED,
            SUCCESS
        }

        fun mapUri(uri: Uri): Uri {
            Timber.i("URILOGGING: $uri")
            val encodedPath = uri.encodedPath
            return if(encodedPath != null && encodedPath.length > 1) {
                val encodedSlash: String = encodedPath.substring(1)
                val requestPath = encodedSlash.replace("/", ":")
                Timber.i("$uri")
                Uri.Builder().scheme("content")
                    .authority("com.veldalio.radio.contentprovider")
                    .path(requestPath)
                    .build().apply {
                        uriMap[this] = uri
                    }
            } else {
                Uri.EMPTY
            }
        }
    }
}
