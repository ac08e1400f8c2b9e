/*
 * Rebuilds an image Uri from its scheme, authority and path, adds the h and w size parameters, and
 * carries over ar if present, so other query parameters and any fragment are dropped.
 */
package com.veldalio.radio.app.ui.ext

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import timber.log.Timber

/**
 * Resize image uses QueryParamaters 'h' for height and 'w' for width.
 *
 * @return the resized image Uri as a String
 */
@Composable
fun Uri.resizeImage(
    height: Int? = null,
    width: Int? = null,
): String {
    // Until the effect runs, the caller gets the unchanged Uri string, and the rebuilt value then
    // triggers recomposition.
    var imageCalculation by remember { mutableStateOf(this) }
    // Keyed only on the Uri, so the effect reruns when the Uri changes.
    LaunchedEffect(key1 = this) {
        imageCalculation = Uri.Builder().apply {
            scheme(this@resizeImage.scheme)
            authority(this@resizeImage.authority)
            path(this@resizeImage.path)
            height?.let { appendQueryParameter("h", it.toString()) }
            width?.let { appendQueryParameter("w", it.toString()) }
            if (this@resizeImage.queryParameterNames.contains("ar")) {
                appendQueryParameter("ar", this@resizeImage.getQueryParameter("ar"))
            }
        }.build().also {
            Timber.i("GGJJJDDD: $it")
        }
    }
    return imageCalculation.toString()
}
