/*
 * Stores the widget's login flag in Glance preferences under a boolean key.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

suspend fun MutablePreferences.updateLoginStatus(status: Boolean) {
    this[booleanPreferencesKey("podcastAppWidget_login_status")] =
        status
}
