/*
 * Draws a circular progress ring in Compose: a white disc, a full-circle track arc, a progress arc
 * whose sweep is proportional to progress out of max, and an optional icon centred inside. All
 * geometry is recomputed from the canvas size on each draw pass, so the ring scales with whatever
 * size the modifier gives the outer Box.
 */
package com.veldalio.radio.app.ui.bars

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HideImage
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.veldalio.radio.app.ui.theme.purple

@Composable
fun CustomCircularProgressIndicator(
    modifier: Modifier = Modifier,
    progress: Int,
    progressColor: Color,
    trackColor: Color,
    strokeRatio: Float = 0.06f,
    extra:Int = 0,
    max: Int = 100,
    icon: ImageVector?,
    onPositionChange: (Int) -> Unit
) {
    // Holds the canvas centre, rewritten on every draw pass and then used as the disc's centre.
    var startPositionPx by remember { mutableStateOf(Offset.Zero) }
    // Called every time with a fallback vector so the remembered painter always exists; it is
    // drawn only when icon is not null, so the fallback never shows.
    val painter = rememberVectorPainter(icon?: Icons.Default.HideImage)

    Box(modifier = modifier) {
        Canvas(modifier = Modifier
            .fillMaxSize()) {
            val width = size.width
            val height = size.height
            // Stroke thickness scales with width: a 250 px canvas with the default ratio gives 15
            // px.
            val strokeWidth = width * strokeRatio
            // Degrees per unit of progress: with max 100 each unit is 3.6 degrees, so progress 40
            // sweeps 144 degrees.
            val sweepAngle = 360f / max.toFloat()
            val centerX = width / 2f
            val centerY = height / 2f
            startPositionPx = Offset(centerX,centerY)

            // The disc radius is centerX minus the stroke, so 110 px on a 250 px canvas.
            drawCircle(
                radius = centerX - strokeWidth,
                center = startPositionPx,
                brush = Brush.radialGradient(
                    colors = listOf(Color.White,Color.White),
            )
            )
            // The track spans a full 360 degrees from twelve o'clock. Its square is inset half a
            // stroke inside the disc: at 250 px it starts at 22.5 and is 205 wide. Its outer edge
            // therefore lands on the 110 px disc edge. Size uses width only.
            drawArc(
                color = trackColor,
                startAngle = -90f,
                sweepAngle = (sweepAngle * max.toFloat()),
                useCenter = false,
                topLeft = Offset(
                    (width - (2 * (centerX - strokeWidth))) / 2f + (strokeWidth / 2),
                    (height - (2 * (centerX - strokeWidth))) / 2f + (strokeWidth / 2)
                ),
                size = Size(2 * (centerX - strokeWidth) - strokeWidth, 2 * (centerX - strokeWidth) - strokeWidth),
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
            )

            // Uses the same square and start as the track and is drawn after it, so the progress
            // arc paints on top, clockwise from the top.
            drawArc(
                color = progressColor,
                startAngle = -90f,
                sweepAngle = (sweepAngle * progress.toFloat()),
                useCenter = false,
                topLeft = Offset(
                    (width - (2 * (centerX - strokeWidth))) / 2f + (strokeWidth / 2),
                    (height - (2 * (centerX - strokeWidth))) / 2f + (strokeWidth / 2)
                ),
                size = Size(2 * (centerX - strokeWidth) - strokeWidth, 2 * (centerX - strokeWidth) - strokeWidth),
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
            )
            if (icon != null){
                // Shifts the origin by width/6, so the icon, drawn two thirds of the width wide,
                // is centred: about 41.7 and 166.7 px at 250 px.
                drawContext.transform.translate(centerX - width / 3, (centerY) - (height/3))
                try {
                    with(painter) { draw(Size(width/1.5f, height/1.5f)) }
                } finally {
                    // Undoes the shift even if drawing throws, so later draws in this scope are
                    // not offset.
                    drawContext.transform.translate(-(centerX - (width / 3)), -((centerY) - (height/3)))
                }
            }
        }
    }
}

@Preview
@Composable
fun CustomCircularProgressIndicatorPreview() {
    // The transparent track leaves only the dark background behind the 144 degree arc.
    CustomCircularProgressIndicator(modifier = Modifier
        .size(250.dp)
        .background(Color.DarkGray),
        progress = 40,
        progressColor = purple,
        icon = Icons.Default.MoreHoriz,
        trackColor = Color.Transparent,
        onPositionChange = {})
}
