/*
 * Advances one animation frame for a floating heart by returning an updated copy rather than
 * changing the input. calculateHeartStep works out a sideways sine sway from the heart's age and
 * picks a path by owner and height. Internal hearts go through a short timed scale-up before they
 * move. External hearts move every call. Once y drops below maxY, hearts of either owner fade by
 * 0.1 alpha per call.
 */
package com.veldalio.radio.app.ui.components.heart_emitter

import kotlin.math.PI
import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random
import timber.log.Timber

object HeartFilter {
    fun calculateHeartStep(heart: Heart): Heart {
        // The sway has a one-second period and an amplitude of 3. For example, 250 ms after spawn
        // gives sin(π/2) · 3 = 3, and 500 ms gives about 0.
        val sineWaveX =
            sin((System.currentTimeMillis() - heart.spawnTime) / 1000.0f * 2.0f * PI.toFloat()) * 3.0f
        Timber.i("SineWaveX: $sineWaveX")

        return when {
            heart.owner == HeartOwner.INTERNAL -> internalHeartStep(heart, sineWaveX)
            // y shrinks as the heart rises, so y < maxY means it has passed the fade line. Alpha
            // drops by 0.1 per frame and is floored at 0. A new random ±1 multiplier is also drawn
            // each frame.
            heart.y < heart.maxY -> {
                externalHeartStep(
                    heart,
                    sineWaveX,
                    newAlpha = max((heart.alpha - 0.1f), 0f)
                ).copy(
                    multiplier = if (Random.nextBoolean()) 1 else -1
                )
            }
            else -> {
                externalHeartStep(
                    heart,
                    sineWaveX,
                    newAlpha = heart.alpha
                )
            }
        }
    }

    /**
     * Shifts x by the sway, raises the heart by its speed, and sets the given alpha.
     */
    private fun externalHeartStep(
        heart: Heart,
        sineWaveX: Float,
        newAlpha: Float
    ) = heart.copy(
        x = heart.x + sineWaveX,
        y = heart.y - heart.speed,
        alpha = newAlpha
    )

    private fun internalHeartStep(
        heart: Heart,
        sineWaveX: Float
    ): Heart {
        // The alpha fade is applied first, so every later branch copies from the faded heart and
        // keeps its alpha.
        val heartPostThresholdCheck = heart.copy().run {
            when {
                heart.y < heart.maxY -> copy(alpha = max((heart.alpha - 0.1f), 0f))
                else -> this
            }
        }
        // The phases below are measured in milliseconds since spawn.
        val now = System.currentTimeMillis()
        return heartPostThresholdCheck.run {
            // Under 100 ms the heart stays where it is. From 100 to 199 ms it shrinks to scale
            // 0.8. After 200 ms, a heart still at 0.8 makes one move with the sway scaled by its
            // multiplier and returns to scale 1. Every later call takes the plain sway path.
            when {
                (now - heart.spawnTime < 100) -> heartPostThresholdCheck // Just spawned

                (now - heart.spawnTime < 200) -> { // Small delay before animation
                    copy(scale = 0.8f)
                }

                // Animator delay threshold crossed and scale is changed (and is small)
                (now - heart.spawnTime > 200 && heart.scale == 0.8f) -> {
                    copy(
                        x = heart.x + (sineWaveX * heart.multiplier),
                        y = heart.y - heart.speed,
                        scale = 1f
                    )
                }
                // Scale threshold crossed
                else -> {
                    copy(
                        x = heart.x + sineWaveX,
                        y = heart.y - heart.speed
                    )
                }
            }
        }
    }
}
