/*
 * Glance callback behind the widgets' transport buttons. It reads the action name and optional
 * media id from the click parameters and forwards them as a PendingIntent built by
 * WidgetButtonReceiver.
 */
package com.veldalio.radio.player.widgets.radiowidget.actions

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

import com.veldalio.radio.player.widgets.receiver.WidgetButtonReceiver

class UpdateAction : ActionCallback {
    companion object {
        /**
         * Values are prefixed with this class's full name to keep them apart from other keys.
         * APP_WIDGET_ACTION and APP_WIDGET_MEDIA_ID_KEY name parameters; the other four are action
         * values.
         */
        val APP_WIDGET_PREVIOUS = "${UpdateAction::class.java.name}_previous"
        val APP_WIDGET_NEXT = "${UpdateAction::class.java.name}_next"
        val APP_WIDGET_PLAY = "${UpdateAction::class.java.name}_play"
        val APP_WIDGET_PAUSE = "${UpdateAction::class.java.name}_pause"
        val APP_WIDGET_ACTION = "${UpdateAction::class.java.name}_action"
        val APP_WIDGET_MEDIA_ID_KEY = "${UpdateAction::class.java.name}_media_id_key"
    }

    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // EpisodeWidget sets the media id only on its play button, so its pause taps reach the
        // receiver with a null media id.
        val mediaId = parameters.asMap()[ActionParameters.Key<String>(APP_WIDGET_MEDIA_ID_KEY)]?.toString()
        if (parameters.asMap().containsKey(ActionParameters.Key<String>(APP_WIDGET_ACTION))) {
            // A missing or unrecognised action does nothing. If pendingIntent returns null,
            // nothing is sent.
            when (parameters.asMap()[ActionParameters.Key<String>(APP_WIDGET_ACTION)]) {
                APP_WIDGET_NEXT -> {
                    val intent = WidgetButtonReceiver.pendingIntent(context, WidgetButtonReceiver.Action.SeekToNext, mediaId)
                    intent?.send()
                }
                APP_WIDGET_PREVIOUS -> {
                    val intent = WidgetButtonReceiver.pendingIntent(context, WidgetButtonReceiver.Action.SeekToPrevious, mediaId)
                    intent?.send()
                }
                APP_WIDGET_PAUSE -> {
                    val intent = WidgetButtonReceiver.pendingIntent(context, WidgetButtonReceiver.Action.Pause, mediaId)
                    intent?.send()
                }
                APP_WIDGET_PLAY -> {
                    val intent = WidgetButtonReceiver.pendingIntent(context, WidgetButtonReceiver.Action.Play, mediaId)
                    intent?.send()
                }
            }
        }
    }
}
