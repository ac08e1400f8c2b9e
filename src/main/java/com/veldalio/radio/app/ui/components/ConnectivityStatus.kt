/*
 * Shows a full-width banner that expands into view when the connection drops and collapses two
 * seconds after it returns. ConnectivityStatus keeps a remembered visibility flag and sets it from
 * a coroutine keyed on isConnected, while ConnectivityStatusBox only draws the color, icon and
 * text for the state it is given.
 */
package com.veldalio.radio.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun ConnectivityStatus(isConnected: Boolean) {
    // Starts false, so a screen that first composes while connected never shows the banner: the
    // effect waits, then sets false again.
    var visibility by remember { mutableStateOf(false) }

    AnimatedVisibility(
        visible = visibility,
        enter = expandVertically(),
        exit = shrinkVertically()
    ) {
        ConnectivityStatusBox(isConnected)
    }

    // Keyed on isConnected, so each change cancels the running effect; if the connection drops
    // again during the 2000 ms wait, the pending hide is cancelled and the banner stays shown.
    LaunchedEffect(isConnected) {
        if (isConnected) {
            // During this wait the banner stays visible but already shows the connected state,
            // because the box recomposes with the new value at once.
            delay(2000)
            visibility = false // Hide status
        } else {
            visibility = true // Show status
        }
    }
}

@Composable
fun ConnectivityStatusBox(isConnected: Boolean) {
    // Animates between red and green when the state flips, so a returning connection fades the
    // still-visible banner to green before it collapses.
    val color by animateColorAsState(
        if (isConnected) Color.Green else Color.Red,
        label = ""
    )
    val text = if (isConnected) "Tilkoblet!" else "ingen nettverksforbindelse"
    val icon = if (isConnected) Icons.Default.Wifi else Icons.Default.WifiOff

    Box(
        modifier = Modifier
            .background(color = color)
            .fillMaxWidth()
            .padding(8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "",
                tint = Color.White
            )

            Spacer(Modifier.size(8.dp))

            Text(
                text = text,
                color = Color.White,
                fontSize = 15.sp,
            )
        }
    }
}
