/*
 * Stores the login status as a boolean under the fixed key appwidget_metadata_loginState,
 * replacing any earlier value.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal fun MutablePreferences.setLoginState(status: Boolean) {
    set(booleanPreferencesKey("appwidget_metadata_loginState"), status)
}
