/*
 * When invoked, fetches an AutoNavigator from the Koin scope tied to the given component, with the
 * optional qualifier and parameters. Resolution is deferred to each call.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.player.utils.AutoNavigator
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoNavigatorInject(
    private val koinComponent: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> AutoNavigator {
    override fun invoke(): AutoNavigator = koinComponent.getKoinScope().get(qualifier, parameters)
}
