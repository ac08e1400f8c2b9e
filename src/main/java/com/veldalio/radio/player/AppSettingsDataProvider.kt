/*
 * Turns a Koin lookup into a no-argument function that returns the AppSettingsData bound in the
 * given component's scope.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.core.database.AppSettingsData
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppSettingsDataProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<AppSettingsData> {
    override fun invoke(): AppSettingsData {
        // Each call resolves again, with nothing cached here; a null qualifier selects the
        // unqualified definition.
        return callbacks.getKoinScope().get(AppSettingsData::class, qualifier, parameters)
    }
}
