/*
 * Hosts the widget configuration screen by showing ConfigMenu for the radio Glance widget and
 * passing this activity's finish, so the menu can close the screen itself.
 */
package com.veldalio.radio.player.widgets.configuration

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.veldalio.radio.player.widgets.ConfigMenu
import com.veldalio.radio.player.widgets.radiowidget.ui.RadioGlanceWidget

class WidgetConfigActivity: ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {

            ConfigMenu(
                widgetState = RadioGlanceWidget,
                finish = this::finish
            )

        }
    }
}
