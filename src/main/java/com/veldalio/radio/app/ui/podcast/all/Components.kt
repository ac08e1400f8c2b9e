/*
 * Shared Compose pieces for the podcast list screen: a centered loading spinner, empty-result and
 * error messages, and a tappable search-suggestion row. NonePodcastsFound chooses the message text
 * from a NetworkState and passes it to PodcastErrorMessages, which does the layout. Each
 * composable only draws what its arguments describe and keeps no state of its own.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.veldalio.radio.core.network.state.NetworkState

/**
 * Centers a small 20dp spinner with a 2dp stroke across the full width, tinted with the caller's
 * color.
 */
@Composable
fun LoadingPodcasts(color: Color) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            strokeWidth = 2.dp,
            color = color,
        )
    }
}

/**
 * A null state (the default) falls to the else branch, which shows the same title as AVAILABLE but
 * with an empty subtitle.
 */
@Composable
fun NonePodcastsFound(state: NetworkState? = null) {
    when (state) {
        NetworkState.AVAILABLE -> PodcastErrorMessages(
            title = "Ingen podkaster funnet",
            subtitle = "Prøv en annen søketekst",
        )
        // A lost connection and one that was never there get the same offline message.
        NetworkState.UNAVAILABLE, NetworkState.LOST -> PodcastErrorMessages(
            title = "Ingen Internett kobling",
            subtitle = "Prøv å koble til nett",
        )
        else -> PodcastErrorMessages(
            title = "Ingen podkaster funnet",
            subtitle = "",
        )
    }
}

/**
 * colors and onClick are only used when showButton is true; otherwise the column shows just the
 * title and the subtitle.
 */
@Composable
fun PodcastErrorMessages(
    title: String,
    subtitle: String,
    showButton: Boolean = false,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    onClick: () -> Unit = {},
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = title, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(5.dp))
        Text(
            text = subtitle,
            color = Color(android.graphics.Color.parseColor("#c6c6c6")),
        )
        if (showButton) {
            Spacer(modifier = Modifier.height(10.dp))
            Button(
                onClick = onClick,
                colors = colors,
            ) {
            }
        }
    }
}

@Composable
fun AutoSearchLine(
    searchLine: String,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = searchLine)
    }
}
