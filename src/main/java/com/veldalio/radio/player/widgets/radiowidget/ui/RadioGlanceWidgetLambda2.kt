/*
 * Holds a snapshot of widget state as a function taking a Composer, so RadioGlanceWidget.Content
 * can be run again later. Compared with RadioGlanceWidgetLambda0, the arguments arrive in a
 * different order: title comes first, backgroundColor comes before the bitmap, and playbackState
 * comes before playWhenReady. invoke passes them to Content in exactly that order, followed by the
 * composer. The file-level suppression allows the calls to updateChangedFlags.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.player.widgets.radiowidget.ui

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.veldalio.radio.core.models.classes.RadioChannelItem

internal class RadioGlanceWidgetLambda2(
    private val widget: RadioGlanceWidget,
    private val title: String?,
    private val blackText: Boolean,
    private val listWithChannels: List<RadioChannelItem>,
    private val subtitle: String?,
    private val radioMediaId: String?,
    private val lastPlayedMediaId: String?,
    private val backgroundColor: String?,
    private val imageBitmap: Bitmap?,
    private val intent: Intent?,
    private val playbackState: Int,
    private val playWhenReady: Boolean,
    private val changed: Int,
    private val changed1: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, invocationFlags: Int) {
        widget.Content(
            title,
            blackText,
            listWithChannels,
            subtitle,
            radioMediaId,
            lastPlayedMediaId,
            backgroundColor,
            imageBitmap,
            intent,
            playbackState,
            playWhenReady,
            composer,
            updateChangedFlags(
                changed
            ),
            updateChangedFlags(
                changed1
            )
        )
    }
}
