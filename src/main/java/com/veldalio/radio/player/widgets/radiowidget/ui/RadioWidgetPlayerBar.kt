/*
 * Renders a Glance app-widget row with previous, play/pause and next controls for one radio
 * station. RadioWidgetPlayerBar decides whether the player state belongs to this station.
 * RadioWidgetPlayButton picks the middle control from that state, and RadioWidgetImageButton draws
 * each tinted icon. Every tap runs UpdateAction with a parameter naming the command, and only the
 * play command also carries the station's media id.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.unit.ColorProvider
import androidx.media3.common.Player

import com.veldalio.radio.player.R
import com.veldalio.radio.player.widgets.radiowidget.actions.UpdateAction

import timber.log.Timber

@Composable
fun RadioWidgetPlayerBar(
    playbackState: Int,
    playWhenReady: Boolean,
    radioMediaId: String?,
    lastPlayedMediaId: String?,
    visibility: String?,
    blackText: Boolean
) {
    // The background is transparent only when visibility is exactly "invisible". Any other value,
    // including null, gets the solid color.
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .height(40.dp)
            .background(if (visibility == "invisible") Color.Transparent else Color(0xFF770D55)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioWidgetImageButton(
            actions = actionParametersOf(ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PREVIOUS),
            provider = ImageProvider(R.drawable.cast_ic_notification_skip_prev),
            blackText = blackText
        )

        // The real playback state is passed only when the last played id equals this station's id.
        // Two nulls also count as equal, so a bar with no station and no history still shows the
        // live state.
        if (lastPlayedMediaId == radioMediaId) {
            RadioWidgetPlayButton(
                blackText = blackText,
                playWhenReady = playWhenReady,
                playbackState = playbackState,
                mediaId = radioMediaId
            )
        } else {
            // Another station was played last, so this one is shown as idle
            RadioWidgetPlayButton(
                blackText = blackText,
                playWhenReady = false,
                playbackState = Player.STATE_IDLE,
                mediaId = radioMediaId
            )
        }

        RadioWidgetImageButton(
            actions = actionParametersOf(ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_NEXT),
            provider = ImageProvider(R.drawable.cast_ic_notification_skip_next),
            blackText = blackText
        )
    }
}

/**
 * Used for all three positions in the bar. A 40dp size with 5dp padding on each side leaves a 30dp
 * icon, tinted black when blackText is set and white otherwise.
 */
@Composable
fun RadioWidgetImageButton(
    provider: ImageProvider,
    actions: ActionParameters,
    blackText: Boolean
) {
    // This logs on every composition of each button, not when it is tapped.
    Timber.d("WidgetButtonReceiver: PlayButton $actions")
    Image(
        provider = provider,
        contentDescription = null,
        modifier = GlanceModifier
            .size(40.dp)
            .padding(5.dp)
            .clickable(actionRunCallback<UpdateAction>(actions)),
        colorFilter = ColorFilter.tint(ColorProvider(if (blackText) Color.Black else Color.White))
    )
}

@Composable
fun RadioWidgetPlayButton(
    blackText: Boolean,
    playWhenReady: Boolean,
    playbackState: Int,
    mediaId: String?
) {
    // Pause appears only when the player is ready and set to play. A ready but paused player falls
    // through to the play icon.
    if (playbackState == Player.STATE_READY && playWhenReady) {
        RadioWidgetImageButton(
            actions = actionParametersOf(ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PAUSE),
            provider = ImageProvider(R.drawable.cast_ic_notification_pause),
            blackText = blackText
        )
    } else if (playbackState == Player.STATE_BUFFERING) {
        // The spinner stays white even when blackText is set.
        val indicatorColor = ColorProvider(Color.White)
        // Tapping the spinner sends pause, so buffering can be stopped from the widget.
        CircularProgressIndicator(
            modifier = GlanceModifier.size(40.dp).padding(5.dp).clickable(
                actionRunCallback<UpdateAction>(
                    actionParametersOf(ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PAUSE)
                )
            ),
            color = indicatorColor
        )
    } else {
        // This branch covers idle, ended and ready-but-paused states. A null media id is sent as
        // an empty string, so the id key is always present.
        RadioWidgetImageButton(
            actions = actionParametersOf(ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PLAY,
                ActionParameters.Key<String>(UpdateAction.APP_WIDGET_MEDIA_ID_KEY) to (mediaId ?: "")),
            provider = ImageProvider(R.drawable.cast_ic_notification_play),
            blackText = blackText
        )
    }
}
