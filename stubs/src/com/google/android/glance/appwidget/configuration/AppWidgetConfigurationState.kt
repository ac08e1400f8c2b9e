// Stand-in for rememberAppWidgetConfigurationState of com.google.android.glance.tools:appwidget-configuration
// (not served here), written on the served Glance API: it loads the widget's state for the app widget id the
// configuration Activity was started with, lets the screen edit it, and writes it back on apply.
package com.google.android.glance.appwidget.configuration

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition

class AppWidgetConfigurationState internal constructor(
    private val activity: Activity,
    private val widget: GlanceAppWidget,
    private val appWidgetId: Int,
    /** The widget being configured, or null when the Activity was not started for one. */
    val glanceId: GlanceId?,
) {
    /** The widget's state (Preferences for Preferences-based widgets); null until loaded. */
    var internalState: Any? by mutableStateOf(null)

    @Suppress("UNCHECKED_CAST")
    private val definition: GlanceStateDefinition<Any?>
        get() = (widget.stateDefinition ?: PreferencesGlanceStateDefinition) as GlanceStateDefinition<Any?>

    internal suspend fun load() {
        val id = glanceId ?: return
        internalState = getAppWidgetState(activity, definition, id)
    }

    /** Writes internalState to the widget, redraws it and reports RESULT_OK. False without a widget. */
    suspend fun applyConfiguration(): Boolean {
        val id = glanceId ?: return false
        val newState = internalState
        if (newState != null) {
            updateAppWidgetState(activity, definition, id) { newState }
        }
        widget.update(activity, id)
        activity.setResult(Activity.RESULT_OK, resultIntent())
        return true
    }

    /** Leaves the widget as it was: RESULT_CANCELED and the Activity finishes. */
    fun discardConfiguration() {
        activity.setResult(Activity.RESULT_CANCELED, resultIntent())
        activity.finish()
    }

    internal fun resultIntent(): Intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
}

@Composable
fun rememberAppWidgetConfigurationState(configurationInstance: GlanceAppWidget): AppWidgetConfigurationState {
    val context = LocalContext.current
    val state = remember(context, configurationInstance) {
        val activity = context.findActivity()
            ?: error("rememberAppWidgetConfigurationState must be used inside an Activity")
        val appWidgetId = activity.intent?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // An id the widget host does not know (Glance rejects it) counts as no widget.
        val glanceId = if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) null
        else runCatching { GlanceAppWidgetManager(activity).getGlanceIdBy(appWidgetId) }.getOrNull()
        AppWidgetConfigurationState(activity, configurationInstance, appWidgetId, glanceId).also {
            // Backing out of the screen leaves the widget unconfigured.
            activity.setResult(Activity.RESULT_CANCELED, it.resultIntent())
        }
    }
    LaunchedEffect(state) { state.load() }
    return state
}

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
