package com.veldalio.radio.player.widgets.podcastwidget.ui

import android.graphics.BitmapFactory
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.os.Build

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.toBitmap
import androidx.glance.BitmapImageProvider
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background

fun getImageProvider(path: String): ImageProvider {
    // Content and https URIs go straight to a Uri provider. Anything else is tried first as a
    // local file path.
    return if (path.startsWith("content://") || path.startsWith("https:/")) {
        ImageProvider(Uri.parse(path))
    } else {
        val imgFile = BitmapFactory.decodeFile(path)
        if (imgFile != null) {
            ImageProvider(imgFile)
        } else {
            ImageProvider(Uri.parse(path))
        }
    }
}

fun GlanceModifier.cornerRadiusCompat(cornerRadius: Int, color: Int, backgroundAlpha: Float = 1f): GlanceModifier =
    if (Build.VERSION.SDK_INT >= 31) {
        this
            .background(Color(color).copy(alpha = backgroundAlpha))
            .cornerRadius(cornerRadius.dp)
    } else {
        // Eight values give the x and y radius for each of the four corners, all the same here.
        val shape = RoundRectShape(FloatArray(8) { cornerRadius.toFloat() }, null, null)
        ShapeDrawable(shape).apply {
            paint.apply {
                // Alpha 0..1 is scaled to 0..255, so 0.5 becomes 127.
                this.color = ColorUtils.setAlphaComponent(color, (255 * backgroundAlpha).toInt())
            }
        }.let {
            // The radius is in pixels of this fixed 600x300 bitmap, not dp.
            val bitmap = it.toBitmap(600, 300)
            this
                .background(BitmapImageProvider(bitmap))
        }
    }
