package com.veldalio.radio.core.common

private suspend fun emitLoadingPosition(
    outer: NewMusicServiceConnectionImpl,
    playerPosition: Long?
) {
    // A null position is forwarded, not filtered out.
    outer.onLoadingPosition.emit(playerPosition)
}
