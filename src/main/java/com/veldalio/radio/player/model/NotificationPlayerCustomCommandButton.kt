/*
 * Media3 command buttons for the player notification, each tagged with an action string. REWIND
 * and FORWARD send a custom SessionCommand with that action and an empty Bundle, so the session's
 * custom-command handling must match those strings. SKIP_TO_PREVIOUS and SKIP_TO_NEXT map to
 * built-in Player seek commands instead, so their action string is carried only in the enum.
 */
package com.veldalio.radio.player.model

import android.os.Bundle
import androidx.media3.common.Player
import androidx.media3.session.CommandButton
import androidx.media3.session.SessionCommand
import com.veldalio.radio.player.R

enum class NotificationPlayerCustomCommandButton(val customAction: String, val commandButton: CommandButton) {
    REWIND(
        CUSTOM_COMMAND_REWIND_ACTION_ID,
        CommandButton.Builder()
            .setDisplayName("Tilbakespoling")
            .setSessionCommand(SessionCommand(CUSTOM_COMMAND_REWIND_ACTION_ID, Bundle()))
            .setIconResId(R.drawable.cast_ic_notification_rewind10)
            .build()
    ),
    FORWARD(
        CUSTOM_COMMAND_FORWARD_ACTION_ID,
        CommandButton.Builder()
            .setDisplayName("spole fremover")
            .setSessionCommand(SessionCommand(CUSTOM_COMMAND_FORWARD_ACTION_ID, Bundle()))
            .setIconResId(R.drawable.cast_ic_notification_forward10)
            .build()
    ),
    /**
     * Uses the player command rather than a session command, so the player handles it without a
     * custom callback.
     */
    SKIP_TO_PREVIOUS(
        CUSTOM_COMMAND_SKIP_TO_PREVIOUS,
        CommandButton.Builder()
            .setDisplayName("til forrige")
            .setIconResId(R.drawable.cast_ic_notification_skip_prev)
            .setPlayerCommand(Player.COMMAND_SEEK_TO_PREVIOUS).build()
    ),
    SKIP_TO_NEXT(
        CUSTOM_COMMAND_SKIP_TO_NEXT,
        CommandButton.Builder()
            .setDisplayName("til neste")
            .setPlayerCommand(Player.COMMAND_SEEK_TO_NEXT)
            .setIconResId(R.drawable.cast_ic_notification_skip_next)
            .build()
    ),
}
