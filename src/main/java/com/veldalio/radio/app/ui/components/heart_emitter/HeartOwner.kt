/*
 * Tells whether a heart takes the internal or the external animation path.
 */
package com.veldalio.radio.app.ui.components.heart_emitter

enum class HeartOwner {
    EXTERNAL, INTERNAL
}
