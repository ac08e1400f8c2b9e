/*
 * When the widget is enabled, this receiver loads the channel list and the stored last-played
 * channel on an IO coroutine. It waits until Glance reports at least one registered
 * RadioGlanceWidget id, then pushes the channels and the current media into RadioGlanceWidget. Its
 * repository and storage come from Koin through inject, so they resolve on first use.
 */
package com.veldalio.radio.player.widgets.radiowidget.receiver

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.player.source.PersistentStorageRecent
import com.veldalio.radio.player.widgets.radiowidget.ui.RadioGlanceWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RadioWidgetReceiver : GlanceAppWidgetReceiver(), KoinComponent {
    private val appRepository: AppRepository by inject()
    private val storage: PersistentStorageRecent by inject()

    override val glanceAppWidget: GlanceAppWidget = RadioGlanceWidget

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // A null context skips all loading, so no widget update is sent.
        context?.let { ctx ->
            CoroutineScope(Dispatchers.IO).launch {
                val channels = appRepository.getChannelsOnce()
                val lastPlayedChannel =
                    storage.loadLastPlayedRadioChannel().let { if (it != -1) it else null }
                // Wait until at least one widget instance is registered
                var glanceIds =
                    GlanceAppWidgetManager(ctx).getGlanceIds(RadioGlanceWidget::class.java)
                // Polls every 100 ms, re-querying ids, so no update is sent while the list is
                // empty.
                while (glanceIds.isEmpty()) {
                    delay(100)
                    glanceIds =
                        GlanceAppWidgetManager(ctx).getGlanceIds(RadioGlanceWidget::class.java)
                }
                RadioGlanceWidget.updateChannels(ctx, channels, lastPlayedChannel)
                val lastPlayedElement = storage.loadRecentPlayedElement()
                val lastPlayedChannelId = storage.loadLastPlayedRadioChannel()
                // A saved channel 7 yields the media id "radio-7"; with -1 the current-media
                // update is skipped.
                if (lastPlayedChannelId != -1) {
                    RadioGlanceWidget.updateCurrentPlayingMedia(
                        ctx,
                        "radio-$lastPlayedChannelId",
                        lastPlayedElement?.mediaId
                    )
                }
            }
        }
    }
}
