/*
 * Holds one shared Row-scoped composable that draws fixed label text in white, shaped for a
 * Material button's content slot.
 */
package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object AuthenticationFlowUiSingletons {
    val lambda1: @Composable RowScope.() -> Unit = {
        Text(
            text = "Prøv igjen!",
            color = Color.White
        )
    }


}
