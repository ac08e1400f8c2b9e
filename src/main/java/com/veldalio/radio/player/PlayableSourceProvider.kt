/*
 * Wraps a Koin lookup as a no-argument function that returns the PlayableSource from the given
 * component's scope.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.player.source.PlayableSource
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PlayableSourceProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<PlayableSource> {
    override fun invoke(): PlayableSource {
        // Resolves again on each call, with nothing cached; a null qualifier picks the unqualified
        // definition.
        return callbacks.getKoinScope().get(PlayableSource::class, qualifier, parameters)
    }
}
