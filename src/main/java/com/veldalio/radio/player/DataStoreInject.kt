/*
 * When invoked, resolves the preferences DataStore from the given component's Koin scope, with the
 * optional qualifier and parameter factory. The object can be built early, because the lookup
 * waits until the call.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DataStoreInject(
    private val koinComponent: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DataStore<Preferences> {
    override fun invoke(): DataStore<Preferences> = koinComponent.getKoinScope().get(qualifier, parameters)
}
