/*
 * Wraps a Koin lookup as a no-argument function that returns the LoggerProxy from the given
 * component's scope.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.logging.proxy.LoggerProxy
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoggerProxyProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<LoggerProxy> {
    override fun invoke(): LoggerProxy {
        // Resolves again on every call and caches nothing; a null qualifier picks the unqualified
        // definition.
        return callbacks.getKoinScope().get(LoggerProxy::class, qualifier, parameters)
    }
}
