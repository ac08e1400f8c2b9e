/*
 * Three like levels a heart can represent: dislike, neutral and liked.
 */
package com.veldalio.radio.app.ui.components.heart_emitter

enum class HeartState {
    DISLIKE, NEUTRAL, LIKED
}
