package com.veldalio.radio.player.widgets.receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.veldalio.radio.player.widgets.WidgetPlayerController
import java.security.SecureRandom
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * A [BroadcastReceiver] that handles a widget's buttons being pressed.
 */
// The work runs in a coroutine after `goAsync()`, so the broadcast stays alive until the
// controller has connected and the action has been sent, or until the timeout hits.
class WidgetButtonReceiver :
    BroadcastReceiver(),
    KoinComponent {
    private val controller: WidgetPlayerController by inject()
    private val scope = MainScope()

    override fun onReceive(
        context: Context?,
        intent: Intent?,
    ) {
        val action = Action.parse(intent) ?: return

        // Null when the extra was not set; only Play uses it.
        val mediaId = intent?.getStringExtra(WIDGET_MEDIA_ID_KEY)

        Timber.d("WidgetButtonReceiver: $action, $mediaId")

        // Keep the broadcast alive until the coroutine below has finished.
        val result = goAsync()

        scope.launch {
            try {
                // Give up if the controller and the action take longer than 20 seconds.
                withTimeout(20_000) {
                    // Wait for the controller to be ready.
                    controller.awaitController()

                    when (action) {
                        Action.Play -> controller.play(mediaId)
                        Action.Pause -> controller.pause()
                        Action.FastForward -> controller.fastForward()
                        Action.Rewind -> controller.rewind()
                        Action.SeekToNext -> controller.skipToNext()
                        Action.SeekToPrevious -> controller.skipToPrevious()
                    }
                }
            } finally {
                // Runs on success, timeout and failure alike, so the async broadcast is always
                // released.
                result.finish()
            }
        }
    }

    /**
     * Entry names are sent as intent extras by pendingIntent(), so renaming an entry breaks
     * pending intents already set on widgets.
     */
    enum class Action {
        Play,
        Pause,
        FastForward,
        Rewind,
        SeekToNext,
        SeekToPrevious,

        ;

        companion object {
            /** Parse an action from an intent. */
            fun parse(intent: Intent?) =
                when (intent?.action) {
                    // The extra must match an entry name exactly; a missing or unknown name yields
                    // null, and the receiver then returns before goAsync().
                    WIDGET_ACTION -> Action.entries.firstOrNull { it.name == intent.getStringExtra(ACTION_KEY) }
                    else -> null
                }
        }
    }

    companion object {
        private const val WIDGET_ACTION = "veldalio.WidgetAction"
        private const val ACTION_KEY = "action"
        private const val WIDGET_MEDIA_ID_KEY = "veldalio.mediaid"

        /**
         * Create a pending intent which will send the specified [Action] to the broadcast receiver when it triggers.
         */
        fun pendingIntent(
            context: Context,
            action: Action,
            mediaId: String?,
        ): PendingIntent {
            // Specify a component to force an explicit intent.
            val intent =
                Intent(WIDGET_ACTION)
                    .setComponent(ComponentName(context, WidgetButtonReceiver::class.java))
                    .putExtra(ACTION_KEY, action.name)

            // With no extra, getStringExtra() on the receiving side returns null.
            if (mediaId != null) {
                intent.putExtra(WIDGET_MEDIA_ID_KEY, mediaId)
            }
            Timber.i("PendingIntentWidget: $mediaId")

            // A random request code keeps each pending intent distinct.
            val requestCode = SecureRandom().nextInt() + action.ordinal

            // FLAG_IMMUTABLE keeps the action and media id fixed at creation, so a sender cannot
            // rewrite the extras.
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
