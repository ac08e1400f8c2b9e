package com.veldalio.radio.player

/**
 * Despite its name this is a string; the numeric identifier is NOTIFICATION_ID below.
 */
const val PLAYER_NOTIFICATION_ID = "lyden_av_norge_player_notifcation_channel"
const val NOTIFICATION_ID = 62537
