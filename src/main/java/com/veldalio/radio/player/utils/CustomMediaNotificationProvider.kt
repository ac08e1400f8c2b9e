/*
 * Customises Media3's default media notification with a fixed small icon and a three-button action
 * row whose outer buttons depend on what is playing. For a current media ID containing "radio" the
 * row is previous, play/pause, next. For anything else, including no current item, it is rewind,
 * play/pause, forward. The default provider then lays out this row in place of the buttons Media3
 * passed in.
 */
package com.veldalio.radio.player.utils

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.media3.common.Player
import androidx.media3.session.CommandButton
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaNotification
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.veldalio.radio.player.R
import com.veldalio.radio.player.model.NotificationPlayerCustomCommandButton

class CustomMediaNotificationProvider(context: Context) : DefaultMediaNotificationProvider(context) {


    /**
     * Set once at construction, so every notification from this provider uses the same small icon.
     */
    init {
        setSmallIcon(R.drawable.ic_notificationicon_white)
    }

    override fun addNotificationActions(
        mediaSession: MediaSession,
        mediaButtons: ImmutableList<CommandButton>,
        builder: NotificationCompat.Builder,
        actionFactory: MediaNotification.ActionFactory,
    ): IntArray {
        // Reuses the session's own play/pause button; if none is present, the row holds just the
        // two custom buttons.
        val playCommandButton = mediaButtons.find { it.playerCommand == Player.COMMAND_PLAY_PAUSE }
        val mediaId = mediaSession.player.currentMediaItem?.mediaId
        // A substring test, so radio-5 gives skip buttons while episode-9, or a null ID, gives
        // seek buttons.
        val customCommandButtons = if (mediaId?.contains("radio") == true) {
            // Index 0: Skip to previous
            // Index 1: Play/Pause (Already provided)
            // Index 2: Skip to next
            ImmutableList.Builder<CommandButton>()
                .add(
                    NotificationPlayerCustomCommandButton.SKIP_TO_PREVIOUS.commandButton
                )
                .apply { if (playCommandButton != null) add(playCommandButton) }
                .add(
                    NotificationPlayerCustomCommandButton.SKIP_TO_NEXT.commandButton
                )
                .build()
        } else {
            // Index 0: Rewind
            // Index 1: Play/Pause (Already provided)
            // Index 2: Forward
            ImmutableList.Builder<CommandButton>()
                .add(
                    NotificationPlayerCustomCommandButton.REWIND.commandButton
                )
                .apply { if (playCommandButton != null) add(playCommandButton) }
                .add(
                    NotificationPlayerCustomCommandButton.FORWARD.commandButton
                )
                .build()
        }

        // Passing the custom list instead of mediaButtons means only these buttons reach the
        // default layout, which returns the action indices for the compact view.
        return super.addNotificationActions(
            mediaSession,
            customCommandButtons,
            builder,
            actionFactory
        )
    }
}
