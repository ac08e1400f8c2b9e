/*
 * Draws emoji particles that climb repeatedly from the bottom of a clipped box to its top.
 * Particles builds a random list of particle models once and keeps it across recompositions. A
 * custom Layout then places each Particle at its horizontal fraction of the width. Each Particle
 * runs its own endless linear animation, moving its offset from the box height minus its text
 * height down to zero and then restarting. Scale and duration both grow with the horizontal
 * fraction, so particles further right appear larger and climb more slowly.
 */
package com.veldalio.radio.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import kotlin.random.Random

private const val MIN_HEIGHT = 300
private const val MAX_HEIGHT = 800
private const val MIN_PARTICLE_SIZE = 1f
private const val MAX_PARTICLE_SIZE = 2.6f
private const val MIN_ANIMATION_DURATION = 1_200f
private const val MAX_ANIMATION_DURATION = 1_500f
private const val PARTICLE_TEXT_SIZE = 14
private const val TARGET_PARTICLE_SCALE_MULTIPLIER = 1.3f
private const val START_OF_ANIMATION = 0

@Composable
fun Particles(
    modifier: Modifier = Modifier,
    quantity: Int = 20,
    emoji: String
) {
    // remember has no keys, so a later change in quantity or emoji keeps the first list until this
    // call leaves the composition.
    val particles = remember {
        calculateParticlesParams(numberOfParticles = quantity, emoji = emoji)
    }
    BoxWithConstraints(modifier = modifier
        .padding(bottom = 50.dp)
        .clipToBounds()) {
        Layout(
            content = {
                particles.forEach { Particle(model = it, maxHeight = maxHeight) }
            }
        ) { measurables, constraints ->
            val placeables = measurables.map { it.measure(constraints) }
            // Each particle sits at its horizontal fraction of the width, starting at the top.
            layout(
                width = constraints.maxWidth,
                height = maxHeight.roundToPx()
            ) {
                // Placeables line up with particles by index because the content emits exactly one
                // Text per model, in list order.
                placeables.forEachIndexed { index, placeable ->
                    placeable.placeRelative(
                        x = (particles[index].horizontalFraction * constraints.maxWidth).toInt(),
                        y = START_OF_ANIMATION
                    )
                }
            }
        }
    }
}


/**
 * Builds one model per requested particle; zero or a negative quantity gives an empty list and
 * draws nothing.
 */
private fun calculateParticlesParams(numberOfParticles: Int, emoji: String): List<ParticleModel> {
    val params = mutableListOf<ParticleModel>()
    // The seed is the current time truncated to Int, so each new list gets different positions.
    val random = Random(seed = System.currentTimeMillis().toInt())
    repeat(times = numberOfParticles) {
        val horizontalFraction = random.nextDouble(from = .0, until = 1.0).toFloat()
        val scale = random.nextDouble(from = .0, until = 1.0).toFloat()
        // With a horizontal fraction of 0.5, the initial scale is 1.8 (about 2.34 once drawn with
        // the 1.3 multiplier) and the duration is 1350 ms.
        params.add(
            ParticleModel(
                horizontalFraction = horizontalFraction,
                verticalFraction = scale,
                initialScale = lerp(MIN_PARTICLE_SIZE, MAX_PARTICLE_SIZE, horizontalFraction),
                duration = lerp(MIN_ANIMATION_DURATION.toInt(), MAX_ANIMATION_DURATION.toInt(), horizontalFraction),
                emoji = emoji
            )
        )
    }
    return params
}

@Composable
fun Particle(model: ParticleModel, maxHeight: Dp) {
    // Size starts at 0 dp, so the first run starts from the full maxHeight until onSizeChanged
    // reports the text height.
    val size = remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current
    val infiniteTransition = rememberInfiniteTransition()
    // For example, with a 400 dp box and 20 dp text, the offset runs from 380 to 0 dp over the
    // model duration and then jumps back.
    val verticalPosition = infiniteTransition.animateFloat(
        initialValue = (maxHeight - size.value).value, targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = model.duration,
                easing = LinearEasing
            ), repeatMode = RepeatMode.Restart
        )
    )
    Text(
        text = model.emoji,
        modifier = Modifier
            .wrapContentSize()
            .scale(scale = model.initialScale * TARGET_PARTICLE_SCALE_MULTIPLIER)
            .onSizeChanged {
                // Converts the pixel height to dp with the current density so it can be subtracted
                // from maxHeight; the scale modifier does not change this layout height.
                size.value = with(density) { it.height.toDp() }
            }
            .absoluteOffset(0.dp, verticalPosition.value.dp),
        fontSize = PARTICLE_TEXT_SIZE.sp
    )
}
