/*
 * Wraps a Koin lookup as a no-argument function that returns the WidgetPlayerHandler from the
 * scope of the given Android component.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.player.widgets.WidgetPlayerHandler
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WidgetPlayerHandlerProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<WidgetPlayerHandler> {
    override fun invoke(): WidgetPlayerHandler {
        // Resolves again on each invocation, with no caching here; a null qualifier picks the
        // unqualified definition.
        return callbacks.getKoinScope().get(WidgetPlayerHandler::class, qualifier, parameters)
    }
}
