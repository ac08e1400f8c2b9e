package com.veldalio.radio.player.utils

import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.media3.session.CommandButton
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaNotification
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList

/**
 * Always hands back the same prebuilt notification under a fixed id. It ignores the session's
 * buttons and never calls the change callback.
 */
class MediaNotificationProvider(
    private val notificationBuilder: NotificationCompat.Builder,
    private val notificationId: Int,
) : MediaNotification.Provider {

    override fun createNotification(
        mediaSession: MediaSession,
        customLayout: ImmutableList<CommandButton>,
        actionFactory: MediaNotification.ActionFactory,
        onNotificationChangedCallback: MediaNotification.Provider.Callback,
    ): MediaNotification {
        return MediaNotification(notificationId, notificationBuilder.build())
    }


    /**
     * Returning false reports every custom notification action as unhandled.
     */
    override fun handleCustomCommand(
        session: MediaSession,
        action: String,
        extras: Bundle,
    ): Boolean {
        return false
    }

    /**
     * The channel is the one the prebuilt notification was given; the provider knows no separate
     * name for it, so the id also serves as the name. A builder without a channel gets Media3's
     * default channel id.
     */
    override fun getNotificationChannelInfo(): MediaNotification.Provider.NotificationChannelInfo {
        val channelId = NotificationCompat.getChannelId(notificationBuilder.build())
            ?: DefaultMediaNotificationProvider.DEFAULT_CHANNEL_ID
        return MediaNotification.Provider.NotificationChannelInfo(channelId, channelId)
    }
}
