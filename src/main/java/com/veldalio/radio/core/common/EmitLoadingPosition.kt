/*
 * Pushes a raw player position in milliseconds into the connection's onLoadingPosition flow.
 */
package com.veldalio.radio.core.common

internal suspend fun emitLoadingPosition(
    outer: NewMusicServiceConnectionImpl,
    playerPosition: Long
) {
    outer.onLoadingPosition.emit(playerPosition)
}
