/*
 * Turns a Koin lookup into a no-argument function that returns the FirebaseUserRepository from the
 * scope of the given Android component.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FirebaseUserRepositoryProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<FirebaseUserRepository> {
    override fun invoke(): FirebaseUserRepository {
        // Looks the instance up again on each call and caches nothing; a null qualifier selects
        // the unqualified definition.
        return callbacks.getKoinScope().get(FirebaseUserRepository::class, qualifier, parameters)
    }
}
