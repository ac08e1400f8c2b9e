/*
 * Links the podcast Glance widget to the system's widget broadcasts and keeps a background refresh
 * job running while any instance exists. When the first instance is enabled, it polls on an IO
 * coroutine until Glance reports a widget id. It then enqueues, on the main scope, an hourly
 * unique WorkManager job for PodcastWidgetFirebaseWorker, named after this receiver's class. When
 * the last instance is removed, onDisabled cancels the job under that same name, so both methods
 * must build the name the same way. Size changes are only read and logged.
 */
package com.veldalio.radio.player.widgets.podcastwidget.receiver

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.veldalio.radio.player.widgets.podcastwidget.ui.PodcastGlanceWidget
import com.veldalio.radio.player.widgets.worker.PodcastWidgetFirebaseWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

class PodcastGlanceWidgetReceiver : GlanceAppWidgetReceiver(), KoinComponent {

    override val glanceAppWidget: GlanceAppWidget
        get() = PodcastGlanceWidget

    /**
     * Runs when the first instance of this widget is placed; a null context skips scheduling
     * entirely.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)

        context?.let {

            //  Wait for an instance to exist before configuring periodic updates
            CoroutineScope(Dispatchers.IO).launch {

                // Polls every 100 ms until Glance reports at least one widget id for this widget
                // class, so the job is scheduled only once an instance exists.
                var glanceIds = GlanceAppWidgetManager(context).getGlanceIds(PodcastGlanceWidget::class.java)
                while (glanceIds.isEmpty()){
                    kotlinx.coroutines.delay(100)
                    glanceIds = GlanceAppWidgetManager(context).getGlanceIds(PodcastGlanceWidget::class.java)
                }

                //Switch back to main thread to enqueue periodic update request
                MainScope().launch {
                    // The worker may run only while the battery is not low and a network
                    // connection is up.
                    val podcastWidgetUpdateConstraints = Constraints.Builder()
                        .setRequiresBatteryNotLow(true)
                        .setRequiredNetworkType(NetworkType.CONNECTED )
                        .build()

                    //  Enqueue a new job to update the podcast widget every 1 h
                    val updateWorkRequest = PeriodicWorkRequestBuilder<PodcastWidgetFirebaseWorker>(1, TimeUnit.HOURS)
                        .setConstraints(podcastWidgetUpdateConstraints)
                        .build()

                    // With UPDATE, a job already scheduled under this name is kept and its request
                    // is updated instead of a second job being started.
                    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                        this@PodcastGlanceWidgetReceiver::class.java.name,
                        ExistingPeriodicWorkPolicy.UPDATE,
                        updateWorkRequest
                    )

                }
            }

        }

    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)

        val workManager = if (context != null) {
            WorkManager.getInstance(context)
        } else {
            null
        }
        // Uses the same class-name key as onEnabled, so this cancels the hourly job; with a null
        // context nothing is cancelled.
        workManager?.cancelUniqueWork(this::class.java.name)
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)

        // Bundle.getInt returns 0 when a key is absent; these heights are only logged and never
        // used for layout.
        val minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        val maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)

        Timber.i("HereISListWeWantToSee: $minHeight, $maxHeight" )

    }
}
