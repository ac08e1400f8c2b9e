/*
 * Action strings shared by the notification command buttons. The rewind and forward values must
 * match what the session's custom-command handling compares against.
 */
@file:JvmName("NotificationPlayerCustomCommandButtonKt")

package com.veldalio.radio.player.model

const val CUSTOM_COMMAND_REWIND_ACTION_ID = "REWIND_15"
const val CUSTOM_COMMAND_FORWARD_ACTION_ID = "FAST_FWD_15"
const val CUSTOM_COMMAND_SKIP_TO_PREVIOUS = "SKIP_TO_PREVIOUS"
const val CUSTOM_COMMAND_SKIP_TO_NEXT = "SKIP_TO_NEXT"
