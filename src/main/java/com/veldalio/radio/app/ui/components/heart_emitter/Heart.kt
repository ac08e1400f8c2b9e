/*
 * Holds one heart's state: mutable position, size, scale and height limits, plus a creation
 * timestamp, owner, colour and randomized values fixed at construction.
 */
package com.veldalio.radio.app.ui.components.heart_emitter

import androidx.compose.ui.graphics.Color
import kotlin.random.Random

/**
 * Random defaults: multiplier is 1 or -1, delay lies in [0, 500), and speed is 5 for INTERNAL
 * owners, otherwise in [5, 7).
 */
data class Heart(
    var x: Float,
    var y: Float,
    var maxHeight: Float,
    var maxY: Float = 0f,
    var size: Float = 32f,
    var scale: Float = 1f,
    val spawnTime: Long = System.currentTimeMillis(),
    val owner: HeartOwner = HeartOwner.INTERNAL,
    val color: Color = Color.Red,
    var multiplier: Int = if (Random.nextBoolean()) 1 else -1,
    val alpha: Float = 1f,
    val delay: Float = Random.nextFloat() * 500f,
    val speed: Float = if (owner == HeartOwner.INTERNAL) 5f else Random.nextDouble(5.0, 7.0).toFloat(),
)
