/*
 * Wraps a Koin lookup as a no-argument function that returns the AdRepository from the given
 * component's scope.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.core.network.ad.AdRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AdRepositoryProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<AdRepository> {
    override fun invoke(): AdRepository {
        // Looks the instance up again on every call and caches nothing; a null qualifier selects
        // the unqualified definition.
        return callbacks.getKoinScope().get(AdRepository::class, qualifier, parameters)
    }
}
