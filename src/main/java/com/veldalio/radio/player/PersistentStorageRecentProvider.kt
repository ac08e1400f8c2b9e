/*
 * Turns a Koin lookup into a no-argument function that returns the PersistentStorageRecent from
 * the scope of the given Android component.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.player.source.PersistentStorageRecent
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PersistentStorageRecentProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<PersistentStorageRecent> {
    override fun invoke(): PersistentStorageRecent {
        // Looks the instance up again on every call and caches nothing; a null qualifier selects
        // the unqualified definition.
        return callbacks.getKoinScope().get(PersistentStorageRecent::class, qualifier, parameters)
    }
}
