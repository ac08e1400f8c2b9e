package com.veldalio.radio.player.widgets.podcastwidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanKey

suspend fun MutablePreferences.updateLoginStatus(status: Boolean) {
    // Sets only the login flag. No other widget key is touched.
    this[booleanKey("podcastAppWidget_login_status")] =
        status
}
