/*
 * Hosts the app's single Compose screen and wires process-wide services when the activity is
 * created: FCM token and topic subscriptions, notification-status logging, the cast context, the
 * splash screen and the SDK behind oneTrustRepository. Long-running work runs on its own coroutine
 * scopes, and the Firebase user collector and volume-key jobs share userJob so onDestroy can
 * cancel them together. Incoming intents flow through the view model's intentToNavigate LiveData
 * into the navigation host. Volume key presses during live radio playback are logged after a
 * one-second delay, and a second press inside that window cancels the pending event.
 */
package com.veldalio.radio.app

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.app.NotificationManagerCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.messaging.messaging
import com.veldalio.radio.app.ui.flow.AuthenticationFlowNavigationSetUp
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.sealed.UserSignedOut
import com.veldalio.radio.logging.BaseLoggingChannel
import com.veldalio.radio.logging.BaseLoggingShow
import com.veldalio.radio.logging.event.NotificationStatusChangedEvent
import com.veldalio.radio.logging.event.VolumeDownEvent
import com.veldalio.radio.logging.event.VolumeUpEvent
import com.veldalio.radio.player.widgets.podcastwidget.ui.PodcastGlanceWidget
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class MainActivity : AppCompatActivity() {

    /**
     * The launching intent is handed to the view model's constructor through Koin parameters;
     * later intents arrive via onNewIntent instead.
     */
    private val viewModel: MainActivityViewModel by viewModel { parametersOf(intent) }
    /**
     * Parent job for the user collector and the volume-key coroutines, so a single cancel in
     * onDestroy stops all of them.
     */
    private val userJob = SupervisorJob()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the one pending volume-log runnable, or null when none is scheduled; it is read and
     * written only inside handler callbacks on the main thread.
     */
    private var latestRunnable: Runnable? = null
    /**
     * Single background thread passed to CastContext initialisation and shut down in onDestroy.
     */
    private val castExecutor = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        viewModel.updateFcmToken()
        viewModel.updateNotificationStatus()
        // Makes the hardware volume keys adjust the music stream while this activity is in front,
        // which is the stream onKeyDown reads back.
        volumeControlStream = AudioManager.STREAM_MUSIC
        CoroutineScope(Dispatchers.IO).launch {
            viewModel.persistentGuidStorage.createDeviceId()
        }
        viewModel.logLifeEventOnCreate()
        setUpSplashScreen()
        initCastContext()
        notificationStatusLogging()
        Firebase.messaging.subscribeToTopic("app_allusers")
        Firebase.messaging.subscribeToTopic("app_android")
        setUpOneTrust()

        lifecycleScope.launch {
            try {
                // Awaits the first preferences snapshot so the DataStore is loaded early; any read
                // failure is swallowed.
                viewModel.pref.data.first()
            } catch (exception: Exception) {}}

        // Subscribe to user and set crashlytics user id.
        CoroutineScope(Dispatchers.IO + userJob).launch {
            // Collects for as long as userJob lives; a signed-in state without a uid is handled
            // the same as a sign-out, clearing event subscriptions and resetting the crash-report
            // user id to empty.
            viewModel.firebaseUserRepository.user.collect { state ->
                when (state) {
                    is UserSignedIn -> {
                        val uid = (state as UserSignedIn).uid
                        if (uid != null) {
                            Firebase.crashlytics.setUserId(uid)
                        } else {
                            viewModel.eventRepository.unsubscribeAllElements()
                            Firebase.crashlytics.setUserId("")
                        }
                    }
                    is UserSignedOut -> {
                        viewModel.eventRepository.unsubscribeAllElements()
                        Firebase.crashlytics.setUserId("")
                    }
                    else -> {}
                }
            }
        }

        CoroutineScope(Dispatchers.Default).launch {
            viewModel.pref.edit { preferences ->
                if (preferences[AppDataStore.LATEST_VERSION_KEY] != "7.0.5.21") {
                    preferences[AppDataStore.LATEST_VERSION_KEY] = "7.0.5.21"
                    PodcastGlanceWidget.debounceUpdate(applicationContext)
                }
            }
        }

        setContent {
            // Null until the view model publishes an intent; each new value recomposes the
            // navigation host with it.
            val intent = viewModel.intentToNavigate.observeAsState().value

            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The two callbacks open consent UI against this activity, which the repository
                // needs as its host.
                AuthenticationFlowNavigationSetUp(
                    supportFragmentManager,
                    intent = intent,
                    oTPublishersHeadlessSDKClick = {
                        viewModel.oneTrustRepository.showBanner(this@MainActivity)
                    },
                    oTPublishersShowBannerClick = {
                        viewModel.oneTrustRepository.showPreferenceCenterUI(this@MainActivity)
                    },
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Start and stop are forwarded symmetrically so the repository can attach and detach its
        // listeners with the visible lifecycle.
        viewModel.firebaseUserRepository.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.firebaseUserRepository.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the user collector and any in-flight volume-key coroutines; the standalone IO
        // scopes created in onCreate are not tied to this job.
        userJob.cancel()
        castExecutor.shutdown()
    }

    /**
     * Returns the asynchronous CastContext task, or null when getSharedInstance throws, for
     * example on devices where the cast framework cannot start.
     */
    private fun initCastContext(): Task<CastContext>? {
        return try {
            CastContext.getSharedInstance(
                applicationContext,
                castExecutor
            )
        } catch (e: Exception) {
            null
        }
    }

    private fun notificationStatusLogging() {
        CoroutineScope(Dispatchers.IO).launch {
            // The whole comparison runs inside one edit transaction, so the read of the stored
            // flag and its update happen atomically.
            viewModel.pref.edit { preferences ->
                val iLogger = viewModel.iLogger
                val notificationManager = NotificationManagerCompat.from(
                    this@MainActivity
                )
                val notificationsAreEnabled = areNotificationsEnabled(
                    notificationManager = notificationManager
                )
                // On the first run the current state is stored and logged; afterwards an event is
                // logged only when the system setting differs from the stored value, e.g. stored
                // true and now false logs "denied" and stores false.
                if (!preferences.contains(AppDataStore.NOTIFICATION_STATUS_CHANGED_FOR_LOGGING)) {
                    preferences[AppDataStore.NOTIFICATION_STATUS_CHANGED_FOR_LOGGING] =
                        notificationsAreEnabled
                    if (notificationsAreEnabled) {
                        iLogger.event(NotificationStatusChangedEvent(status = "authorized"))
                    } else {
                        iLogger.event(NotificationStatusChangedEvent(status = "denied"))
                    }
                } else if (preferences[AppDataStore.NOTIFICATION_STATUS_CHANGED_FOR_LOGGING] != notificationsAreEnabled) {
                    preferences[AppDataStore.NOTIFICATION_STATUS_CHANGED_FOR_LOGGING] =
                        notificationsAreEnabled
                    if (notificationsAreEnabled) {
                        iLogger.event(NotificationStatusChangedEvent(status = "authorized"))
                    } else {
                        iLogger.event(NotificationStatusChangedEvent(status = "denied"))
                    }
                }
            }
        }
    }

    private fun areNotificationsEnabled(notificationManager: NotificationManagerCompat): Boolean {
        return notificationManager.areNotificationsEnabled()
    }

    private fun setUpOneTrust(){
        // Starts the SDK with a fixed application id each time the activity is created.
        viewModel.oneTrustRepository.startSdk("ONETRUST_APP_ID_PLACEHOLDER")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Republishes the new intent so the Compose tree observing intentToNavigate navigates to
        // it.
        viewModel.updateIntent(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // The logging work is launched and not awaited, so the key event is still handed to the
        // default handling below and the volume changes normally.
        CoroutineScope(Dispatchers.Default + userJob).launch {

            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Volume is read at the moment of the press, so the logged value may be the level
            // before the system applies this key's step.
            val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

            val iLogger = viewModel.iLogger

            val metadata = viewModel.storage.loadRecentPlayedElement() as? PlayableMetadata
            val scheduleData = viewModel.scheduleData.value as? Map<Int, FirebaseScheduleData>

            // Logging happens only when schedule data is loaded, the last played item is a radio
            // channel, that channel has a show in the schedule and playback is active.
            if (scheduleData != null && metadata is RadioPlayableMetadata) {
                val show = scheduleData[metadata.channelId]
                val playbackState = viewModel.musicServiceConnection.playbackState.value as PlaybackState
                // 3 is the player's ready state
                if (show != null && playbackState.state == 3 && playbackState.playWhenReady) {

                    // Posting to the main handler serialises access to latestRunnable across
                    // concurrent key-press coroutines.
                    handler.post {
                    // A press with nothing pending schedules a log one second later; a press while
                    // one is pending cancels it without logging. Three quick presses therefore
                    // schedule, cancel, then schedule again.
                    if (latestRunnable == null) {
                        val r = Runnable {
                            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                                iLogger.event(
                                    VolumeUpEvent(
                                        volume = streamVolume,
                                        channel = BaseLoggingChannel(
                                            metadata.channelId,
                                            metadata.name,
                                            BaseLoggingShow(metadata.channelId, show.title)
                                        )
                                    )
                                )
                            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                                iLogger.event(
                                    VolumeDownEvent(
                                        volume = streamVolume,
                                        channel = BaseLoggingChannel(
                                            metadata.channelId,
                                            metadata.name,
                                            BaseLoggingShow(metadata.channelId, show.title)
                                        )
                                    )
                                )
                            }
                            // Clears the slot after firing so the next press starts a fresh delay
                            // instead of cancelling.
                            latestRunnable = null
                        }
                        latestRunnable = r
                        handler.postDelayed(r, 1000)
                    } else {
                        latestRunnable?.run {
                            handler.removeCallbacks(this@run)
                        }
                        latestRunnable = null
                    }
                    }
                }
            }
        }
        // Always defers to the default handling, so this override never consumes a key.
        return super.onKeyDown(keyCode, event)
    }

    private fun setUpSplashScreen() {
        // Must run before the content is set, which onCreate keeps by calling this before
        // setContent.
        installSplashScreen()
    }
}
