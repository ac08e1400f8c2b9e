/*
 * Extracts positionMs from a Player.PositionInfo and emits it on onLoadingPosition, the flow
 * emitLoadingPosition also feeds.
 */
package com.veldalio.radio.core.common

import androidx.media3.common.Player

internal suspend fun emitNewPosition(
    outer: NewMusicServiceConnectionImpl,
    newPosition: Player.PositionInfo
) {
    outer.onLoadingPosition.emit(newPosition.positionMs)
}
