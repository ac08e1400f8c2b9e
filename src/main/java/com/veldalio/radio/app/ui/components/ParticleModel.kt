/*
 * Holds one particle's vertical and horizontal fractions, initial scale, duration and emoji as
 * value data.
 */
package com.veldalio.radio.app.ui.components

data class ParticleModel(
    val verticalFraction: Float,
    val horizontalFraction: Float,
    val initialScale: Float,
    val duration: Int,
    val emoji: String
)
