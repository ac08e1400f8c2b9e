/*
 * Turns each integer radio id into a string media id, for example 7 into "radio-7", then logs it
 * and emits it on _radioMediaId.
 */
package com.veldalio.radio.core.common

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class RadioMediaIdCollector(
    private val outer: NewMusicServiceConnectionImpl
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        Timber.i("LastPlayedStatusRadio $value")
        outer._radioMediaId.emit("radio-$value")
    }
}
