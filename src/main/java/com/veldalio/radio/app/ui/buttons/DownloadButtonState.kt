/*
 * Lists the three download states a button can be in, each paired with the Norwegian label and
 * Material icon shown for it.
 */
package com.veldalio.radio.app.ui.buttons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Downloading
import androidx.compose.ui.graphics.vector.ImageVector

enum class DownloadButtonState(val text: String, val icon: ImageVector) {
    NOT_DOWNLOADED("Last ned", Icons.Filled.Download),
    LOADING("Laster ned", Icons.Filled.Downloading),
    /**
     * In the downloaded state the button shows the Delete icon, so it offers removal instead of a
     * download.
     */
    DOWNLOADED("Slett episode", Icons.Filled.Delete)
}
