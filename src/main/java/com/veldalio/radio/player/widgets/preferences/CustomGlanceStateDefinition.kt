package com.veldalio.radio.player.widgets.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.glance.state.GlanceStateDefinition
import java.io.File

/**
 * Per-widget state of the radio widget (RadioGlanceWidget): one Preferences DataStore file for each
 * placed widget, read in the widget through currentState<Preferences>() and written through
 * updateAppWidgetState.
 */
object CustomGlanceStateDefinition : GlanceStateDefinition<Preferences> {

    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { getLocation(context, fileKey) }

    override fun getLocation(context: Context, fileKey: String): File =
        context.preferencesDataStoreFile("radio_widget_$fileKey")
}
