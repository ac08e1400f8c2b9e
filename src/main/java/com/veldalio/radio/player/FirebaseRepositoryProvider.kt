/*
 * Wraps a Koin lookup as a no-argument function that returns the FirebaseRepository from the given
 * component's scope.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.core.repositories.FirebaseRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FirebaseRepositoryProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<FirebaseRepository> {
    override fun invoke(): FirebaseRepository {
        // Resolves on every invocation, with no caching here; the qualifier and parameters are
        // forwarded as given, and null means none.
        return callbacks.getKoinScope().get(FirebaseRepository::class, qualifier, parameters)
    }
}
