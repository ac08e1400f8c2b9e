package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.work.WorkInfo
import com.veldalio.radio.app.ui.buttons.DownloadButtonState

// Texts and icons of the episode more-menu (EpisodeMoreMenu in app.ui.buttons). The download
// items take their label and icon from the DownloadButtonState they are shown for.

@Composable
fun NotDownloadedItemText(downloadState: DownloadButtonState) {
    Text(text = downloadState.text)
}

@Composable
fun NotDownloadedItemIcon(downloadState: DownloadButtonState) {
    Icon(imageVector = downloadState.icon, contentDescription = downloadState.text)
}

@Composable
fun DownloadedItemText(downloadState: DownloadButtonState) {
    Text(text = downloadState.text)
}

@Composable
fun DownloadedItemIcon(downloadState: DownloadButtonState) {
    Icon(imageVector = downloadState.icon, contentDescription = downloadState.text)
}

/**
 * The label while downloading, followed by the work's "Progress" value in percent once the work
 * reports one.
 */
@Composable
fun LoadingItemText(downloadState: DownloadButtonState, downloadingWork: WorkInfo?) {
    val progress = downloadingWork?.progress?.getInt("Progress", 0) ?: 0
    Text(text = if (progress > 0) "${downloadState.text} $progress %" else downloadState.text)
}

@Composable
fun LoadingItemIcon(downloadState: DownloadButtonState) {
    Icon(imageVector = downloadState.icon, contentDescription = downloadState.text)
}

@Composable
fun MarkAsCompletedText() {
    Text(text = "Marker som hørt")
}

@Composable
fun MarkAsNotCompletedText() {
    Text(text = "Marker som ikke hørt")
}

@Composable
fun NavigateToEpisodeText() {
    Text(text = "Gå til episode")
}

@Composable
fun NavigateToPodcastText() {
    Text(text = "Gå til podkast")
}

@Composable
fun ShareText() {
    Text(text = "Del")
}
