/*
 * Exposes a Koin lookup as a no-argument function that yields the FirebaseAuthenticator from the
 * scope of the given Android component.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FirebaseAuthenticatorProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<FirebaseAuthenticator> {
    override fun invoke(): FirebaseAuthenticator {
        // The lookup is repeated on every call and nothing is cached; a null qualifier picks the
        // unqualified definition.
        return callbacks.getKoinScope().get(FirebaseAuthenticator::class, qualifier, parameters)
    }
}
