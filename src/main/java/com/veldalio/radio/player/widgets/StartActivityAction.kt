/*
 * Handles a widget tap by reading an episode id from the action parameters and opening the app
 * named by p4TargetPackageName with that id and a podcast type as intent extras.
 */
package com.veldalio.radio.player.widgets

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

private const val p4TargetPackageName = "com.veldalio.radio.p4"

class StartActivityAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val key = ActionParameters.Key<String>(EPISODE_ID_KEY)
        // If no value is stored under the key, toString() gives the text "null", so an extra is
        // still put on the intent.
        val episodeId = parameters.asMap()[key].toString()

        // Launch intent of the target app, pointing it at the podcast episode
        val intent = context.packageManager.getLaunchIntentForPackage(p4TargetPackageName)?.apply {
            putExtra("px-id", episodeId)
            putExtra("px-type", "podcast")
        }
        // When the package is not installed or has no launcher activity, the launch intent is null
        // and the tap does nothing.
        intent?.let {
            context.startActivity(it)
        }
    }

    companion object {
        /**
         * Callers must store the episode id under this key for onAction to find it.
         */
        const val EPISODE_ID_KEY =
            "com.veldalio.radio.player.widgets.CommonGlanceWidget.episode.id.key"
    }
}
