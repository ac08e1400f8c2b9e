/*
 * Returns false only when title, subtitle, artwork URI and the type extra are all null.
 */
package com.veldalio.radio.data.radio

import androidx.media3.common.MediaMetadata

internal fun MediaMetadata.isDataNotNull(): Boolean {
    return !((title == null && subtitle == null && artworkUri == null) && (extras?.getString("com.veldalio.radio.app.services.source.TYPE") == null))
}
