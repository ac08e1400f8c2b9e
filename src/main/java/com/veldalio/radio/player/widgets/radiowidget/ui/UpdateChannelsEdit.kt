/*
 * Serializes the channel list to JSON with Gson and stores it under the widget's channel key,
 * where updateContentTitleEdit later reads it back.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

import com.google.gson.Gson
import com.veldalio.radio.core.models.classes.RadioChannelItem

import timber.log.Timber

internal suspend fun updateChannelsEdit(preferences: MutablePreferences, channels: List<RadioChannelItem>){
    val enabledJson = try { Gson().toJson(channels) } catch (e: Exception) { null }
    Timber.i("EnabledJson: $enabledJson")
    // If serialization throws, the previously stored list is kept rather than cleared.
    enabledJson?.let { preferences[stringPreferencesKey("appwidget_channels")] = it }
}
