/*
 * Writes the given stream URL to the Timber info log and does nothing else.
 */
package com.veldalio.radio.core.common

import timber.log.Timber

internal fun logUrlToBeShown(currentRadioUrl: String) {
    Timber.i("UrlToBeShownLetsSee: $currentRadioUrl")
}
