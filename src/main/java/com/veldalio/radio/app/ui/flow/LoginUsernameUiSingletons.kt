/*
 * Holds one shared Row-scoped composable for a button: a text label followed by a right-pointing
 * arrow that mirrors in right-to-left layouts; the icon has no content description.
 */
package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object LoginUsernameUiSingletons {


    val lambda1: @Composable RowScope.() -> Unit = {
        Text("Gå til logg inn")
        Icon(
            imageVector = Icons.AutoMirrored.Default.ArrowRight,
            contentDescription = null
        )
    }
}
