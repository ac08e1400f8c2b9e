/*
 * Exposes a Koin lookup as a no-argument function that yields the PlaybackLoggingRepository from
 * the scope of the given Android component.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.logging.logic.playback.PlaybackLoggingRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PlaybackLoggingRepositoryProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<PlaybackLoggingRepository> {
    override fun invoke(): PlaybackLoggingRepository {
        // Each call repeats the lookup and nothing is cached; the qualifier and parameters are
        // forwarded unchanged, and null means none.
        return callbacks.getKoinScope().get(PlaybackLoggingRepository::class, qualifier, parameters)
    }
}
