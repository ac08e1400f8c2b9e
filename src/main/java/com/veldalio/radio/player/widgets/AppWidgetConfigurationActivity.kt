package com.veldalio.radio.player.widgets

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.veldalio.radio.player.widgets.podcastwidget.ui.PodcastGlanceWidget

/**
 * A basic activity which is used as a configuration activity for the podcast App Widget
 */
class AppWidgetConfigurationActivity : ComponentActivity() {

    /**
     * The menu is bound to PodcastGlanceWidget; finish closes this configuration screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ConfigMenu(
               PodcastGlanceWidget,
                finish = { finish() },
            )
        }
    }
}
