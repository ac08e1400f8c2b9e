/*
 * App-side cast states; UNKNOWN also absorbs unmapped framework values.
 */
package com.veldalio.radio.app.ui.player.cast

enum class CastingState {
    CONNECTED, CONNECTING, NOT_CONNECTED, NO_DEVICE_AVAILABLE, UNKNOWN
}
