/*
 * Exposes a Koin lookup as a no-argument function that yields the MediaItemBuilder from the given
 * component's scope.
 */
package com.veldalio.radio.player

import android.content.ComponentCallbacks
import com.veldalio.radio.player.builder.MediaItemBuilder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MediaItemBuilderProvider(
    private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?
) : Function0<MediaItemBuilder> {
    override fun invoke(): MediaItemBuilder {
        // Each call looks the instance up again; the qualifier and any parameters are forwarded
        // unchanged, and null means none.
        return callbacks.getKoinScope().get(MediaItemBuilder::class, qualifier, parameters)
    }
}
