/*
 * When invoked, looks up an ApiRepository in the Koin scope of the given Android component, using
 * the optional qualifier and parameters. The lookup runs at each call, not at construction.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.core.network.api.ApiRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ApiRepositoryInject(
    private val koinComponent: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ApiRepository {
    override fun invoke(): ApiRepository = koinComponent.getKoinScope().get(qualifier, parameters)
}
