/*
 * When invoked, resolves an AppRepository from the given component's Koin scope, passing the
 * optional qualifier and parameter factory. No lookup happens until the function is called.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.core.database.app.AppRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppRepositoryInject(
    val koinComponent: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : () -> AppRepository {
    override fun invoke(): AppRepository = koinComponent.getKoinScope().get(qualifier, parameters)
}
