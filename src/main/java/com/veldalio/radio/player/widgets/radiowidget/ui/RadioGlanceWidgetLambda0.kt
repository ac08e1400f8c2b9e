/*
 * Holds a snapshot of widget state as a function taking a Composer, so RadioGlanceWidget.Content
 * can be run again later with the same arguments. invoke forwards every captured value, in the
 * order of the fields, followed by the composer and two flag words. The file-level suppression
 * lets this code call updateChangedFlags from the Compose runtime.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.player.widgets.radiowidget.ui

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.veldalio.radio.core.models.classes.RadioChannelItem

internal class RadioGlanceWidgetLambda0(
    private val widget: RadioGlanceWidget,
    private val blackText: Boolean,
    private val listWithChannels: List<RadioChannelItem>,
    private val title: String?,
    private val subtitle: String?,
    private val radioMediaId: String?,
    private val lastPlayedMediaId: String?,
    private val imageBitmap: Bitmap?,
    private val intent: Intent?,
    private val playWhenReady: Boolean,
    private val playbackState: Int,
    private val backgroundColor: String?,
    private val changed: Int,
    private val changed1: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, invocationFlags: Int) {
        widget.Content(
            blackText,
            listWithChannels,
            title,
            subtitle,
            radioMediaId,
            lastPlayedMediaId,
            imageBitmap,
            intent,
            playWhenReady,
            playbackState,
            backgroundColor,
            composer,
            updateChangedFlags(
                changed or 1
            ),
            updateChangedFlags(
                changed1
            )
        )
    }
}
