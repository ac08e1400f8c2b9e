/*
 * When invoked, obtains a OneTrustRepository from the given component's Koin scope, applying the
 * optional qualifier and parameters. Each call performs its own lookup in that scope.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.core.repositories.OneTrustRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class OneTrustRepositoryInject(
    private val koinComponent: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> OneTrustRepository {
    override fun invoke(): OneTrustRepository = koinComponent.getKoinScope().get(qualifier, parameters)
}
