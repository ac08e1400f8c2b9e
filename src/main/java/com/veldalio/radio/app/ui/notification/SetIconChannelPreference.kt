/*
 * Edit transform that stores, under a boolean key, whether the numeric id equals
 * appDefaultChannel.
 */
package com.veldalio.radio.app.ui.notification

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

private class SetIconChannelPreference(
    private val key: String,
    private val appDefaultChannel: Int?,
    private val id: String
): suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        // Id "7" with channel 7 stores true; a non-numeric id parses to null and so matches only a
        // null channel.
        preferences[booleanPreferencesKey(key)] = appDefaultChannel == id.toIntOrNull()
    }
}
