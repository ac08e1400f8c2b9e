/*
 * Runs audio playback as a Media3 library service: one MediaLibrarySession wraps a
 * ReplaceableForwardingPlayer, which points at a local ExoPlayer or, while a Cast session is
 * available, at a CastPlayer. Browse, search and connection requests from controllers go through
 * MusicServiceCallback, which refuses some of them while the user is logged out and hands library
 * paging to AutoNavigator. A single PlayerEventListener is attached to both players and turns
 * state changes into logging, ticker start and stop, and background coroutine work in helper
 * classes. onCreate builds the session and starts the login and sleep-timer collectors under
 * userJob, and onDestroy releases the session and player, cancels those collectors and stops the
 * ticker.
 */
package com.veldalio.radio.player

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.annotation.OptIn
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.media3.cast.CastPlayer
import androidx.media3.cast.DefaultMediaItemConverter
import androidx.media3.cast.SessionAvailabilityListener
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionCommands
import androidx.media3.session.SessionError
import androidx.media3.session.SessionResult
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.tasks.Task
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.gson.Gson
import com.veldalio.radio.core.database.AppSettingsData
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.network.ad.AdRepository
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.core.repositories.SleepTimerRepository
import com.veldalio.radio.logging.aws.StreamMetadata
import com.veldalio.radio.logging.logic.playback.PlaybackLoggingRepository
import com.veldalio.radio.logging.proxy.LoggerProxy
import com.veldalio.radio.logging.stop.StopEvent
import com.veldalio.radio.player.builder.MediaItemBuilder
import com.veldalio.radio.player.model.NotificationPlayerCustomCommandButton
import com.veldalio.radio.player.sleep_timer.SleepTimerType
import com.veldalio.radio.player.source.PersistentStorageRecent
import com.veldalio.radio.player.source.PlayableSource
import com.veldalio.radio.player.utils.AutoNavigator
import com.veldalio.radio.player.utils.CustomMediaNotificationProvider
import com.veldalio.radio.player.utils.ReplaceableForwardingPlayer
import com.veldalio.radio.player.widgets.WidgetPlayerHandler
import com.veldalio.radio.settings.ticker.TickHandler
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.guava.future
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import timber.log.Timber

/**
 * Used as a notification channel id despite its name; the fallback notification code below repeats
 * the same literal instead of referencing this constant, so a change here has to be mirrored
 * there.
 */
const val PLAYER_NOTIFICATION_ID = "lyden_av_norge_player_notifcation_channel"
/**
 * Id for the fallback notification, but that code passes the literal 62537 directly rather than
 * this constant.
 */
const val NOTIFICATION_ID = 62537

/**
 * Open so that a subclass can override callback and getBackStackedActivity.
 */
open class NewPlayerService: MediaLibraryService() {
    /**
     * Media usage with music content; ExoPlayer receives these attributes with audio-focus
     * handling turned on.
     */
    private var myAudioAttributes: AudioAttributes =
        AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .build()
    /**
     * Stays null until onCreate builds the session, so the callbacks below reach it through safe
     * calls.
     */
    var mediaSession: MediaLibrarySession? = null
    /**
     * The getter builds a new MusicServiceCallback on each read; onCreate reads it once, when it
     * builds the session.
     */
    open val callback: MediaLibrarySession.Callback
        get() = MusicServiceCallback()
    private var mediaRouter: MediaRouter? = null
    /**
     * Parent job for the radio-stop logging coroutines; because it is a SupervisorJob, one failing
     * child does not cancel its siblings.
     */
    private val serviceJob = SupervisorJob()
    /**
     * Parent job for the login and sleep-timer collectors started in onCreate; releaseMediaSession
     * cancels it, which ends both collectors.
     */
    val userJob = SupervisorJob()
    internal val apiRepository: ApiRepository by inject()
    val authenticator: FirebaseAuthenticator by inject()
    val firebaseUserRepository: FirebaseUserRepository by inject()
    /**
     * The same listener instance is attached to ExoPlayer and to the Cast player, so events reach
     * the same handlers whichever player is active.
     */
    private val playerListener = PlayerEventListener()
    val iLogger: LoggerProxy by inject()
    internal val storage: PersistentStorageRecent by inject()
    private val playableSourceLoader: PlayableSource by inject()
    internal val firebaseRepository: FirebaseRepository by inject()
    private val appSettingsData: AppSettingsData by inject()
    internal val adRepository: AdRepository by inject()
    internal val appRepository: AppRepository by inject()
    internal val oneTrustRepository: OneTrustRepository by inject()
    internal val prefs: DataStore<Preferences> by inject(named("preferenceForApp"))
    /**
     * Holds the last index seen in onEvents after a discontinuity, an item transition or a
     * playWhenReady change.
     */
    private var currentMediaItemIndex: Int = 0
    /**
     * Koin's inject is lazy, so parametersOf reads isAutomotive at first access rather than at
     * construction; widgetPlayerHandler and mediaItemBuilder behave the same way.
     */
    private val autoNavigator: AutoNavigator by inject{
        parametersOf(isAutomotive)
    }
    /**
     * Must be set before the first access of autoNavigator, widgetPlayerHandler, mediaItemBuilder
     * or replaceableForwardingPlayer, because each of them captures the value it sees at that
     * moment.
     */
    var isAutomotive: Boolean = false
    internal val widgetPlayerHandler: WidgetPlayerHandler by inject {
        parametersOf(isAutomotive)
    }
    internal val mediaItemBuilder: MediaItemBuilder by inject {
        parametersOf(isAutomotive)
    }
    private val sleepTimerRepository: SleepTimerRepository by inject()
    private val playbackLoggingRepository: PlaybackLoggingRepository by inject()
    /**
     * Created on first use, normally when replaceableForwardingPlayer is built. It uses 10-second
     * seek steps and a network wake mode, which holds wake and Wi-Fi locks while playing.
     */
    private val exoPlayer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {

        // Create a new ExoPlayer instance. The ExoPlayer will be used to play the media.
        ExoPlayer.Builder(this)
            .setRenderersFactory(
                DefaultRenderersFactory(baseContext).setEnableAudioTrackPlaybackParams(true)
            )
            .setSeekBackIncrementMs(10000)
            .setSeekForwardIncrementMs(10000)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()
            .apply {
                // The true flag lets ExoPlayer request audio focus and react to focus changes
                // itself.
                setAudioAttributes(myAudioAttributes, true)
                // Pauses playback when audio output becomes noisy, for example when headphones are
                // unplugged.
                setHandleAudioBecomingNoisy(true)
                addListener(playerListener) // Add the PlayerEventListener as a listener to the ExoPlayer.
                addAnalyticsListener(object : AnalyticsListener {}) // Add an analytics listener to the ExoPlayer.
            }
    }
    val metadataFromStream: MutableStateFlow<StreamMetadata?> = MutableStateFlow(null)


    /**
     * Null when Cast cannot be used; the result, null included, is cached for the life of the
     * service. The seek steps are 10 000 ms in each direction, matching ExoPlayer.
     */
    private val castPlayer: CastPlayer? by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        try {
            // The no-argument getSharedInstance returns only a context that has already been
            // created, and null otherwise.
            val castContext = CastContext.getSharedInstance() ?: return@lazy null

            CastPlayer(castContext, DefaultMediaItemConverter(), 10_000,10_000)
                .apply {
                    // Availability changes swap the forwarding player between this player and
                    // ExoPlayer.
                    setSessionAvailabilityListener(MusicCastSessionAvailabilityListener())
                    addListener(playerListener)
                }
        } catch (e: Exception) {
            Timber.i("Cast is not available on this device. " +
                    "Exception thrown when attempting to obtain CastContext. " + e.message)
            null
        }
    }

    /**
     * The only player the session sees. Swapping the wrapped player keeps the session and its
     * controllers bound to one object. It starts around ExoPlayer and receives most injected
     * collaborators, plus isAutomotive as read at first access.
     */
    internal val replaceableForwardingPlayer: ReplaceableForwardingPlayer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ReplaceableForwardingPlayer(
            exoPlayer,
            playableSourceLoader,
            storage,
            appSettingsData,
            applicationContext,
            adRepository,
            firebaseRepository,
            oneTrustRepository,
            prefs,
            appRepository,
            authenticator,
            isAutomotive,
            widgetPlayerHandler,
            sleepTimerRepository,
            playbackLoggingRepository,
            iLogger
        ) {
            // Callback given to the forwarding player: it logs a pause event and, for radio items,
            // a stop event with reason "user".
            logPause()
            logStopRadio()
        }
    }
    /**
     * One command button per NotificationPlayerCustomCommandButton entry, in declaration order; it
     * is used as the session's custom layout after each connection.
     */
    private val notificationPlayerCustomCommandButtons = NotificationPlayerCustomCommandButton.entries.map { playerCommand ->
        playerCommand.commandButton
    }

    /**
     * Registered with the Cast session manager once initCastContext's task succeeds, and removed
     * again in onDestroy.
     */
    private val castSessionListener = SessionListener()
    private var castSessionManager: SessionManager? = null
    /**
     * Started when an episode begins playing, and stopped when the player is ready but not set to
     * play, and in onDestroy.
     */
    private val ticker = TickHandler(CoroutineScope(Dispatchers.IO), 20000)
    /**
     * Launched when the service object is constructed, before onCreate. Each tick is handled by
     * RecentPlayedCollector, and onDestroy cancels the job.
     */
    private val tickerJob = CoroutineScope(Dispatchers.IO).launch {
        ticker.tickFlow.collect( RecentPlayedCollector(this@NewPlayerService))
    }
    /**
     * Mirrors whether the ticker was last started through startFireBaseUpdater or stopped through
     * stopFireBaseUpdater.
     */
    internal var fireBaseUpdaterRunning = false


    override fun onCreate() {
        super.onCreate()

        // Starts on the Cast player when a Cast session is already available, so the session
        // begins on the cast device rather than locally.
        if (castPlayer != null && castPlayer!!.isCastSessionAvailable) {
            replaceableForwardingPlayer.setPlayer(castPlayer!!)
        }
        setListener(MediaSessionServiceListener())
        initCastContext()
        // collect suspends until the user flow completes, so the root refresh below runs only
        // after that; each emitted user goes to LoginStatusCollector.
        CoroutineScope(Dispatchers.IO + userJob).launch {
            firebaseUserRepository.user.collect (LoginStatusCollector(this@NewPlayerService))
            val subscribers = mediaSession?.getSubscribedControllers("media_root_id")
            subscribers?.forEach { browser ->
                if (mediaSession?.isAutoCompanionController(browser) == true)
                    // Asks each Android Auto companion controller subscribed to the root to reload
                    // it, reporting 2 children.
                    mediaSession?.notifyChildrenChanged(browser, "media_root_id", 2, MediaLibraryService.LibraryParams.Builder().build())
            }
        }
        
        CoroutineScope(Dispatchers.IO + userJob).launch {
            // Each remaining-time update goes to SleepTimerCollector until userJob is cancelled.
            sleepTimerRepository.onUpdateRemaining().collect( SleepTimerCollector(this@NewPlayerService))
        }

        // The channel id and name come from app settings; the channel has importance NONE, no
        // badge and public lock-screen visibility. Creating a channel that already exists only
        // updates it, so repeating this on every onCreate is allowed.
        val name = appSettingsData.appName
        val channelId = appSettingsData.channelId.toString()
        val mChannel =
            NotificationChannel(
                channelId,
                name,
                NotificationManager.IMPORTANCE_NONE
            )
        mChannel.setShowBadge(false)
        mChannel.lightColor = Color.BLUE
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        val notificationManager = (applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        notificationManager.createNotificationChannel(mChannel)
        // The session wraps the forwarding player, not ExoPlayer, and uses the package name as its
        // id.
        val builder = MediaLibrarySession.Builder(this, replaceableForwardingPlayer, callback)
            .setId(this.packageName)
        // When the package has a launch intent, the session activity opens it. FLAG_IMMUTABLE is
        // required for pending intents from Android 12 onward.
        packageManager?.getLaunchIntentForPackage(packageName)?.let { sessionIntent ->
            builder.setSessionActivity(
                PendingIntent.getActivity(
                    this,
                    0,
                    sessionIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        }
        mediaSession = builder.build()
        mediaRouter = MediaRouter.getInstance(this)
        setMediaNotificationProvider(CustomMediaNotificationProvider(applicationContext))

        // Widgets are refreshed only on non-automotive devices.
        if (!isAutomotive) {
            CoroutineScope(Dispatchers.IO).launch {
                widgetPlayerHandler.refreshPodcast()
            }
        }
    }

    /**
     * A play or play/pause media button that arrives with an empty queue gets a placeholder queued
     * and prepared at once. The latest stored media is then loaded on IO and started on the main
     * thread. Every intent still reaches super.onStartCommand, which Media3 uses to route media
     * button intents.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Check if the intent contains the media button event we're looking for
        if (isMediaButtonPlayEvent(intent) && replaceableForwardingPlayer.mediaItemCount == 0) {
            // Create a temporary placeholder to occupy the player queue
            val placeholderMetadata = MediaMetadata.Builder()
                .setTitle("Gjør klar avspilling...")
                .build()

            val placeholderItem = MediaItem.Builder()
                .setMediaId("placeholder_loading_id") // Unique ID to avoid clashes
                .setMediaMetadata(placeholderMetadata)
                .build()

            // 1. set the placeholder and prepare
            replaceableForwardingPlayer.setMediaItem(placeholderItem)
            replaceableForwardingPlayer.prepare()

            // 2. Start the heavy data fetching on an IO thread
            CoroutineScope(Dispatchers.IO).launch {
                // If this yields null, loadAndPlay returns early and the placeholder stays queued.
                val realMediaItem = storage.latestMediaAsMediaItem()

                // 3. Switch back to the Main thread to update the player seamlessly
                withContext(Dispatchers.Main) {
                    // The player is used from the main thread, where onCreate created it.
                    loadAndPlay(realMediaItem)
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Returns true only for ACTION_MEDIA_BUTTON carrying a KEYCODE_MEDIA_PLAY_PAUSE or
     * KEYCODE_MEDIA_PLAY event; a null intent, a missing key event or any other key, pause
     * included, gives false.
     */
    private fun isMediaButtonPlayEvent(intent: Intent?): Boolean {
        if (intent == null) return false

        if (intent.action == Intent.ACTION_MEDIA_BUTTON) {
            // 1. Get the KeyEvent from the intent
            val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)

            // 2. Check if the button pressed was "Play" or "Play/Pause"
            return keyEvent != null && (
                    (keyEvent.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) ||
                            (keyEvent.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
                    )
        }
        return false
    }

    /**
     * Starts creating the shared CastContext on a one-off single-thread executor, which is shut
     * down when the task completes. On success, the session listener is registered and the manager
     * is stored so that onDestroy can unregister it. If the call throws, null is returned and no
     * listener is set.
     */
    private fun initCastContext(): Task<CastContext>? {
        var context: Task<CastContext>? = null
        try {
            val castExecutor = Executors.newSingleThreadExecutor()
            context = CastContext.getSharedInstance(
                applicationContext,
                castExecutor
            ).addOnCompleteListener { task ->
                castExecutor.shutdown()
                if (task.isSuccessful) {
                    val c = task.result
                    val sm = c.sessionManager
                    sm.addSessionManagerListener(castSessionListener, CastSession::class.java)
                    castSessionManager = sm
                }
            }
        } catch (e: Exception) {
        }
        return context
    }

    /**
     * Every controller is given the same session, which is null until onCreate has built it.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? {
        return mediaSession
    }

    /**
     * When the app's task is swiped away, the service stops unless playback is requested and the
     * queue has items; a paused player or an empty queue ends it.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = mediaSession?.player!!
        if (!player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    override fun onDestroy() {

        val activity = getBackStackedActivity()
        if (activity != null) {
            mediaSession?.setSessionActivity(activity)
        }
        releaseMediaSession()
        // Null when initCastContext never succeeded, in which case nothing is removed.
        castSessionManager?.removeSessionManagerListener(castSessionListener, CastSession::class.java)
        ticker.stopTimer()
        // The collecting job has run since construction, so it is cancelled here along with
        // stopping the ticker.
        tickerJob.cancel()
        // Removes the MediaSessionServiceListener set in onCreate.
        clearListener()
        super.onDestroy()
    }

    /**
     * The player is released in every state; the user and sleep-timer collectors are
     * cancelled in every case.
     */
    private fun releaseMediaSession() {
        // The listener is removed before the player is released, so state changes caused by the
        // release do not reach PlayerEventListener and start logging or coroutine work.
        mediaSession?.let { mediaSession ->
            mediaSession.release()
            mediaSession.player.removeListener(playerListener)
            mediaSession.player.release()
        }
        userJob.cancel()
    }

    /**
     * Returns null here, so the base service sets no session activity in onDestroy and no content
     * intent on the fallback notification.
     */
    open fun getBackStackedActivity(): PendingIntent? {
        //override this to get back to your app
        return null
    }

    /**
     * Open so that a subclass can extend it and supply it through the open callback property.
     */
    open inner class MusicServiceCallback: MediaLibrarySession.Callback {
        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<MediaItem>> {
            // A browsable, non-playable root whose id matches the one onCreate uses when it tells
            // Auto companions that the root changed.
            val rootItem = MediaItem.Builder()
                .setMediaId("media_root_id") // This is the ID of the current root.
                .setMediaMetadata(MediaMetadata.Builder().setIsPlayable(false).setIsBrowsable(true).build())
                .build()
            val future = Futures.immediateFuture(LibraryResult.ofItem(rootItem, params))
            return future
        }

        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            // A logged-out user on a non-automotive device gets an authentication error with empty
            // params, while automotive devices browse without logging in. onSearch, unlike this
            // method, checks login on every device.
            if (authenticator.isUserLoggedIn() == false && !isAutomotive) {
                return Futures.immediateFuture(
                    LibraryResult.ofError(
                        SessionError(SessionError.ERROR_SESSION_AUTHENTICATION_EXPIRED, "Lyden av Norge krever logg inn"),
                        MediaLibraryService.LibraryParams.Builder().build()
                    )
                )
            }


            // Paging and child lookup are left entirely to AutoNavigator.
            return autoNavigator.flow(session, browser, parentId, page, pageSize, params)
        }

        override fun onGetItem(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            mediaId: String
        ): ListenableFuture<LibraryResult<MediaItem>> {
            // There is no login check here; item lookups go straight to AutoNavigator.
            return autoNavigator.getItem(mediaId)
        }

        override fun onSearch(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            query: String,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<Void>> {
            return if (authenticator.isUserLoggedIn()) {
                // Searches against the service's own session when it exists, otherwise against the
                // one passed in. Logged-out users get an authentication error that carries the
                // request's params, or empty ones.
                val sessionToMakeSearch = mediaSession ?: session
                autoNavigator.search(sessionToMakeSearch, browser, query, params)
            } else {
                Futures.immediateFuture(
                    LibraryResult.ofError(
                        SessionError(SessionError.ERROR_SESSION_AUTHENTICATION_EXPIRED, "Lyden av Norge krever logg inn"),
                        params ?: MediaLibraryService.LibraryParams.Builder().build()
                    )
                )
            }

        }




        override fun onGetSearchResult(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            query: String,
            page: Int,
            pageSize: Int,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            // The returned future completes with loadSearchResult's value on an IO thread; if
            // loadSearchResult throws, the future completes with that exception.
            val coroutineScope = CoroutineScope(Dispatchers.IO)
            return coroutineScope.future {
                loadSearchResult(query, params)
            }
        }

        @OptIn(UnstableApi::class)
        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): MediaSession.ConnectionResult {
            // The default result supplies the base command sets, which are extended below.
            val connectionResult = super.onConnect(session, controller)
            // Add player commands to the available player and session commands
            val playerCommands = connectionResult.availableSessionCommands.buildUpon()
            // playerCommands is built from the session commands and sesCommands from the player
            // commands; accept takes them in that order, session commands first and player
            // commands second.
            val sesCommands = connectionResult.availablePlayerCommands.buildUpon()


            // Custom commands that connected controllers are allowed to send; each one is matched
            // by its action string and needs no extras.
            playerCommands.add(SessionCommand("SKIP_TO_PREVIOUS", Bundle.EMPTY))
            playerCommands.add(SessionCommand("SKIP_TO_NEXT", Bundle.EMPTY))
            playerCommands.add(SessionCommand("REWIND_15", Bundle.EMPTY))
            playerCommands.add(SessionCommand("FAST_FWD_15", Bundle.EMPTY))
            playerCommands.add(SessionCommand("sleep_timer_update", Bundle.EMPTY))
            playerCommands.add(SessionCommand("SET_SLEEP_TIMER", Bundle.EMPTY))
            playerCommands.add(SessionCommand("CANCEL_SLEEP_TIMER", Bundle.EMPTY))



            // Android Auto companion controllers are refused while the user is logged out; every
            // other controller is accepted with the extended sets.
            if (session.isAutoCompanionController(controller) && !authenticator.isUserLoggedIn()) {
                return MediaSession.ConnectionResult.reject()
            }
            return MediaSession.ConnectionResult.accept(playerCommands.build(), sesCommands.build())



        }

        @OptIn(UnstableApi::class)
        override fun onPostConnect(session: MediaSession, controller: MediaSession.ControllerInfo) {
            super.onPostConnect(session, controller)
            // Applies the custom layout to the whole session after each connection; with no enum
            // entries, the layout is left unchanged.
            if (notificationPlayerCustomCommandButtons.isNotEmpty()) {
                // Set the custom layout of the media controller notification.
                mediaSession?.setCustomLayout(
                    notificationPlayerCustomCommandButtons
                )
            }
        }

        override fun onAddMediaItems(mediaSession: MediaSession, controller: MediaSession.ControllerInfo, mediaItems: MutableList<MediaItem>): ListenableFuture<MutableList<MediaItem>> {
            val deferred: SettableFuture<MutableList<MediaItem>> = SettableFuture.create()
            // Only the first requested item is used, and an empty list falls back to the default
            // handling.
            val mediaItem0 = mediaItems.firstOrNull() ?: return super.onAddMediaItems(mediaSession, controller, mediaItems)

            CoroutineScope(Dispatchers.IO).launch {
                // addMediaItems receives the future and has to complete it; until it does, the
                // controller's add request stays pending.
                addMediaItems(this@NewPlayerService, mediaItem0, deferred)
            }


            return deferred
        }

        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle
        ): ListenableFuture<SessionResult> {
            // Each check below runs independently, and the result is success whatever the action,
            // including actions that match none of the checks.
            Timber.i("onCustomCommand: ${customCommand.customAction}")
            if (customCommand.customAction == NotificationPlayerCustomCommandButton.REWIND.customAction) {
                replaceableForwardingPlayer.seekBack()
            }

            if (customCommand.customAction == NotificationPlayerCustomCommandButton.FORWARD.customAction) {
                replaceableForwardingPlayer.seekForward()
            }

            if (customCommand.customAction == NotificationPlayerCustomCommandButton.SKIP_TO_NEXT.customAction) {
                replaceableForwardingPlayer.seekToNext()
            }

            if (customCommand.customAction == NotificationPlayerCustomCommandButton.SKIP_TO_PREVIOUS.customAction) {
                replaceableForwardingPlayer.seekToPrevious()
            }

            if (customCommand.customAction == SleepTimerType.SET_SLEEP_TIMER.customAction) {
                // A null duration does nothing, 0 calls zeroTimer and any other value starts the
                // timer; for example, args yielding 15 lead to startTimer(15).
                val minutes = SleepTimerType.SET_SLEEP_TIMER.getDuration(args)
                if (minutes != null){
                    if (minutes == 0L){
                        sleepTimerRepository.zeroTimer()
                    } else{
                        sleepTimerRepository.startTimer(minutes)
                    }
                }
            }

            if (customCommand.customAction == SleepTimerType.CANCEL_SLEEP_TIMER.customAction) {
                sleepTimerRepository.cancelTimer()
                // Cancelling also pushes a zero remaining time to every connected controller
                // through notifySleepTimerUpdate.
                notifySleepTimerUpdate(0)
            }

            val future = Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
            return future
        }

        override fun onPlaybackResumption(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {


            // Completes with an empty item list, start index 0 and an unset position, so a
            // playback resumption request gets nothing to play from here.
            val settableMediaItemFuture: SettableFuture<MediaSession.MediaItemsWithStartPosition> = SettableFuture.create()

            CoroutineScope(Dispatchers.IO).launch {
                // Resume with an empty queue
                settableMediaItemFuture.set(MediaSession.MediaItemsWithStartPosition(listOf(), 0, C.TIME_UNSET))
            }

            return settableMediaItemFuture
        }



        @UnstableApi
        override fun onMediaButtonEvent(
            session: MediaSession,
            controllerInfo: MediaSession.ControllerInfo,
            intent: Intent
        ): Boolean {
            Timber.i("intentLetsEEE: ${intent.action}")

            // After the action is logged, the default Media3 handling decides whether the event is
            // consumed.
            val flag = super.onMediaButtonEvent(session, controllerInfo, intent)
            return flag
        }
    }

    /**
     * Runs on the Default dispatcher. The position is written only when the last recent element is
     * an episode, keyed by its episodeId, and a null argument is passed on as it is.
     */
    fun updatePodcastStoppedAt(milliseconds: Long?) {
        CoroutineScope(Dispatchers.Default).launch {
            val playableMetaData = storage.loadRecentPlayedElement()
            if (playableMetaData is EpisodePlayableMetadata){
                firebaseRepository.writeToUserPodcastStoppedAt(milliseconds,playableMetaData.episodeId)
            }
        }
    }

    @OptIn(UnstableApi::class)
    private inner class MusicCastSessionAvailabilityListener : SessionAvailabilityListener {
        override fun onCastSessionAvailable() {
            Timber.i("CastSessionStatus: onCastSessionAvailable")
            replaceableForwardingPlayer.setPlayer(castPlayer!!)
        }

        override fun onCastSessionUnavailable() {
            Timber.i("CastSessionStatus: onCastSessionUnAvailable")
            replaceableForwardingPlayer.setPlayer(exoPlayer)
        }
    }


    private inner class MediaSessionServiceListener : MediaSessionService.Listener {

        /**
         * Posts a fallback notification when the service may not be started in the foreground.
         */
        override fun onForegroundServiceStartNotAllowedException() {
            // From API 33 on, posting needs the POST_NOTIFICATIONS runtime permission, and without
            // it nothing is posted.
            if (Build.VERSION.SDK_INT >= 33 &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                // Notification permission is required but not granted
                return
            }
            val notificationManagerCompat = NotificationManagerCompat.from(this@NewPlayerService)
            // The channel has to exist before notify is called, because from Android 8 a
            // notification on a missing channel is not shown.
            ensureNotificationChannel(notificationManagerCompat)
            val builder = NotificationCompat.Builder(this@NewPlayerService, /*channelId=*/ "lyden_av_norge_player_notifcation_channel")
                .setSmallIcon(R.drawable.ic_notificationicon_white)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)

            // The content intent is set only when a subclass supplies an activity.
            val activity = getBackStackedActivity()
            activity?.let {
                builder.setContentIntent(it)
            }

            notificationManagerCompat.notify(62537, builder.build())
        }
    }


    @OptIn(UnstableApi::class)
    private fun ensureNotificationChannel(notificationManagerCompat: NotificationManagerCompat) {
        // Creates the fallback channel only when it is missing, with default importance, unlike
        // the NONE importance of the channel that onCreate creates.
        if (notificationManagerCompat.getNotificationChannel("lyden_av_norge_player_notifcation_channel") != null) {
            return
        }
        val channel = NotificationChannel(
            /*id=*/ "lyden_av_norge_player_notifcation_channel",
            /*name=*/ "Lyden_av_Norge_spiller",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManagerCompat.createNotificationChannel(channel)
    }


/**
 * Adjusts only the media notification controller's commands, so other controllers keep what
 * onConnect granted. When logged out, that controller gets no commands at all. Types 3 and 5 gain
 * REWIND_15 and FAST_FWD_15 and lose the previous and next seeks. Type 4 gains SKIP_TO_PREVIOUS
 * and SKIP_TO_NEXT and keeps the default seeks. Types 3 and 4 also get the player volume commands.
 * Any other type, or null, leaves the current commands unchanged.
 */
@OptIn(UnstableApi::class)
fun setAvailableCommands(mediaType: @MediaMetadata.MediaType Int?) {
    // With no session yet, or no notification controller connected, there is nothing to change.
    val session = mediaSession ?: return
    val controller = session.mediaNotificationControllerInfo ?: return

    if (!authenticator.isUserLoggedIn()) {
        session.setAvailableCommands(
            controller,
            SessionCommands.EMPTY,
            Player.Commands.EMPTY,
        )
        return
    }

    when (mediaType) {
        3 -> {

            // The custom layout is only logged here and is not altered.
            val toList = session.customLayout?.toMutableList()
            Timber.i("mediaItemType: $toList")
            session.setAvailableCommands(
                controller,
                MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
                    .add(SessionCommand("REWIND_15", Bundle.EMPTY))
                    .add(SessionCommand("FAST_FWD_15", Bundle.EMPTY))
                    .build(),
                MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS.buildUpon()
                    .add(Player.COMMAND_SET_VOLUME)
                    .add(Player.COMMAND_GET_VOLUME)

                    .add(Player.COMMAND_GET_DEVICE_VOLUME)
                    .add(Player.COMMAND_SET_DEVICE_VOLUME_WITH_FLAGS)
                    .add(Player.COMMAND_ADJUST_DEVICE_VOLUME_WITH_FLAGS)

                    .remove(Player.COMMAND_SEEK_TO_PREVIOUS)
                    .remove(Player.COMMAND_SEEK_TO_NEXT)
                    .remove(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                    .remove(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                    .build(),
            )
        }

        4 -> {
            val radioToList = session.customLayout?.toMutableList()
            Timber.i("mediaItemType: $radioToList")
            session.setAvailableCommands(
                controller,
                MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
                    .add(SessionCommand("SKIP_TO_PREVIOUS", Bundle.EMPTY))
                    .add(SessionCommand("SKIP_TO_NEXT", Bundle.EMPTY))
                    .build(),
                MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS.buildUpon()
                    .add(Player.COMMAND_SET_VOLUME)
                    .add(Player.COMMAND_GET_VOLUME)

                    .add(Player.COMMAND_GET_DEVICE_VOLUME)
                    .add(Player.COMMAND_SET_DEVICE_VOLUME_WITH_FLAGS)
                    .add(Player.COMMAND_ADJUST_DEVICE_VOLUME_WITH_FLAGS)
                    .build(),
            )
        }

        // Type 5 gets the device volume commands only, without the player volume commands that the
        // other two types add.
        5 -> {
            session.setAvailableCommands(
                controller,
                MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
                    .add(SessionCommand("REWIND_15", Bundle.EMPTY))
                    .add(SessionCommand("FAST_FWD_15", Bundle.EMPTY))
                    .build(),
                MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS.buildUpon()
                    .add(Player.COMMAND_GET_DEVICE_VOLUME)
                    .add(Player.COMMAND_SET_DEVICE_VOLUME_WITH_FLAGS)
                    .add(Player.COMMAND_ADJUST_DEVICE_VOLUME_WITH_FLAGS)
                    .remove(Player.COMMAND_SEEK_TO_PREVIOUS)
                    .remove(Player.COMMAND_SEEK_TO_NEXT)
                    .remove(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                    .remove(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                    .build(),
            )
        }
    }


}

    /**
     * Puts REMAINING_TIME in the extras argument, not in the command's own bundle, and sends it to
     * each connected controller; nothing is sent before the session exists.
     */
    fun notifySleepTimerUpdate(timeRemaining: Long) {
        val extras = Bundle().apply {
            putLong("REMAINING_TIME", timeRemaining)
        }
        // Broadcast the custom command to all connected controllers (MediaNotificationManager, Android Auto, etc.)
        mediaSession?.connectedControllers?.forEach { controller ->
            mediaSession?.sendCustomCommand(controller, SessionCommand("sleep_timer_update", Bundle.EMPTY), extras)
        }
    }

    /**
     * Most callbacks only log the Cast session status. A started session calls play on the
     * forwarding player, and a started or resumed session sends the current item to the receiver.
     */
    inner class SessionListener: SessionManagerListener<CastSession> {
        override fun onSessionEnded(session: CastSession, error: Int) {
            Timber.i("CastSessionStatus: ended")
        }

        override fun onSessionEnding(session: CastSession) {
            Timber.i("CastSessionStatus: SessionEnding")
        }

        override fun onSessionResumeFailed(session: CastSession, error: Int) {
            Timber.i("CastSessionStatus: ResumedFailed")
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            Timber.i("CastSessionStatus: Resumed")
            sendCastMessage(session)
        }

        override fun onSessionResuming(session: CastSession, sessionId: String) {
            Timber.i("CastSessionStatus: Resuming")
        }

        override fun onSessionStartFailed(session: CastSession, error: Int) {
            Timber.i("CastSessionStatus: Failed")
        }

        override fun onSessionStarted(session: CastSession, sessionId: String) {
            Timber.i("CastSessionStatus: started $sessionId")
            replaceableForwardingPlayer.play()
            sendCastMessage(session = session)
        }

        override fun onSessionStarting(session: CastSession) {
            Timber.i("CastSessionStatus: starting")
        }

        override fun onSessionSuspended(session: CastSession, reason: Int) {
            Timber.i("CastSessionStatus: suspended")
        }
    }
    private fun checkAndStartTicker(){
        // Starts the ticker only when the current media id contains "episode": "episode-42" starts
        // it, while an id without that text leaves it off.
        if (replaceableForwardingPlayer.currentMediaItem?.mediaId?.contains("episode") == true){
            startFireBaseUpdater()
        }
    }
    private fun startFireBaseUpdater() {
        ticker.startTimer()
        Timber.i("FirebasePlayerStatus: Started")
        fireBaseUpdaterRunning = true
    }

     fun stopFireBaseUpdater(){
            ticker.stopTimer()
            Timber.i("FirebasePlayerStatus: Stopped")
            fireBaseUpdaterRunning = false


    }
    /**
     * Attached to both ExoPlayer and the Cast player; its callbacks log, adjust commands and hand
     * heavier work to coroutines.
     */
    inner class PlayerEventListener: Player.Listener{
        override fun onEvents(player: Player, events: Player.Events) {
            for (eventIndex in 0 until events.size()) {
                Timber.i("OnEventsWhathappends: ${events[eventIndex]}")
            }
            // The cached index is refreshed only for events that can change the current item or
            // the play intent.
            if (events.contains(Player.EVENT_POSITION_DISCONTINUITY) ||
                events.contains(Player.EVENT_MEDIA_ITEM_TRANSITION) ||
                events.contains(Player.EVENT_PLAY_WHEN_READY_CHANGED)
            ) {
                currentMediaItemIndex = player.currentMediaItemIndex
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)

            // Both state callbacks feed onPlayerChange and read the other value from the
            // forwarding player, so one update that changes both state and playWhenReady runs it
            // twice.
            onPlayerChange(
                playbackState = playbackState,
                playWhenReady = replaceableForwardingPlayer.playWhenReady
            )

        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)
            onPlayerChange(
                playbackState = replaceableForwardingPlayer.playbackState,
                playWhenReady = playWhenReady
            )
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            // Only the switch to playing is handled here; stopping the ticker happens in
            // onPlayerChange.
            if (isPlaying)
                checkAndStartTicker()
        }

        private fun onPlayerChange(playWhenReady: Boolean, playbackState: Int) {



            // IDLE is not passed to the logger, while every other state is.
            if (playbackState != Player.STATE_IDLE) {
                iLogger.playerState(playbackState)
            }

            // handlePlayerState runs on IO for every call, whatever the state.
            CoroutineScope(Dispatchers.IO).launch {
                handlePlayerState(playbackState, playWhenReady)
            }
            
            when (playbackState) {
                Player.STATE_IDLE -> {
                    Timber.i("CheckTheBuffering: IDLE")
                }
                Player.STATE_BUFFERING -> {
                    Timber.i("CheckTheBuffering: BUFFERING")
                    // Buffering counts as a pause for logging, and logPause records it only for
                    // non-radio items.
                    logPause()
                }
                Player.STATE_READY -> {
                    // Ready but not set to play: the ticker stops and the recent-played check
                    // runs.
                    if (!playWhenReady){
                        stopFireBaseUpdater()
                        CoroutineScope(Dispatchers.Default).launch {
                        handleReadyNotPlaying()
                        }
                    }
                    Timber.i("CheckTheBuffering: READY")
                }
                Player.STATE_ENDED -> {
                    // An ended item is handled by PlayerChangeRecentStop on the Default
                    // dispatcher.
                    CoroutineScope(Dispatchers.Default).launch {handleEnded()}
                }
            }
        }

        @OptIn(UnstableApi::class)
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            super.onMediaItemTransition(mediaItem, reason)

            // Commands are recomputed on every transition; a null item gives a null type, which
            // leaves them unchanged.
            val mediaItemType = mediaItem?.mediaMetadata?.mediaType
            setAvailableCommands(mediaItemType)

            if (mediaItem?.mediaMetadata?.mediaType == 3) {
                // For type 3, the id is the second dash-separated part: "episode-123" yields 123
                // and loads "episode-123", "episode-abc" yields null and nothing happens, and an
                // id with no dash is skipped.
                val list = mediaItem.mediaId.split("-")
                if (list.size > 1) {
                    // The second element (index 1) is the ID.
                    val parsedId = list[1].toIntOrNull()
                    
                    if (parsedId != null) {

                        CoroutineScope(Dispatchers.IO).launch {
                        handleTransitionChannel(parsedId)}

                    }
                }
            }

        }
        override fun onPlayerError(error: PlaybackException) {
            @StringRes val stringRes: Int
            when (error.errorCode) {
                // Behind the live window, the player jumps to its default position and prepares
                // again, and the generic message is shown.
                PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> {
                    // Re-initialize player at the live edge.
                    replaceableForwardingPlayer.seekToDefaultPosition()
                    replaceableForwardingPlayer.prepare()
                    stringRes = R.string.generic_error_player
                }

                // IO failures log a radio stop with reason "network" and a pause, then stop the
                // player.
                PlaybackException.ERROR_CODE_IO_UNSPECIFIED, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> {
                    stringRes = R.string.generic_nettworks_error_player
                    logStopRadio("network")
                    logPause()
                    replaceableForwardingPlayer.stop()
                }
                else -> {
                    stringRes = R.string.generic_error_player
                }
            }


            // A long toast is shown for every error code, including the recovered live-window
            // case.
            Toast.makeText(applicationContext, stringRes, Toast.LENGTH_LONG).show()
        }


        override fun onMetadata(metadata: Metadata) {
            // Metadata is handled on IO, and the listener returns without waiting.
            CoroutineScope(Dispatchers.IO).launch {
                handleStreamMetadata(metadata)
            }
            super.onMetadata(metadata)
        }

        override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
            super.onAvailableCommandsChanged(availableCommands)
            for (eventIndex in 0 until availableCommands.size()) {
                Timber.i("availableCommands: ${availableCommands[eventIndex]}")
            }
        }
    }

    /**
     * Runs on IO. A radio item with stored JSON is sent as it is on a MainScope coroutine. A radio
     * item with blank JSON, or no recent item at all, is looked up by channel id, using the last
     * played radio channel when there is no item. Any other kind of item sends nothing.
     */
    private fun sendCastMessage(session: CastSession) {
        CoroutineScope(Dispatchers.IO).launch {
            val mediaItem = storage.loadRecentPlayedElement()
            if (mediaItem is RadioPlayableMetadata) {
                if (mediaItem.jsonString.isNotBlank()) {
                    MainScope().launch {
                    sendCastMetadataMessage(session = session, item = mediaItem)
                    }
                } else {
                    castGetChannelBasedOnId(session, mediaItem.channelId)
                }
            } else if (mediaItem == null){
                castGetChannelBasedOnId(session, storage.loadLastPlayedRadioChannel())
            }
        }
    }

    private suspend fun castGetChannelBasedOnId(session: CastSession, channelId: Int) {
        // Sends nothing when no channel matches the id, when Gson throws or when it yields a blank
        // string.
        appRepository.getChannelsOnce().find { it.id == channelId}?.let { channel ->
            (try { Gson().toJson(channel) } catch (e: Exception) { null })?.takeIf { mes -> mes.isNotBlank() }?.let{ message ->
                MainScope().launch {
                sendChannelCastMessage(session = session, channelAsJson = message)
                }
            }
        }
    }

    /**
     * Logs a StopEvent only when the recent element is not a radio item, which includes having no
     * recent element at all.
     */
    private fun logPause() {
        CoroutineScope(Dispatchers.IO).launch {
            val mediaItem = storage.loadRecentPlayedElement()
        if (mediaItem !is RadioPlayableMetadata){
            iLogger.event(StopEvent())
        } }
    }

    private fun logStopRadio(reason: String = "user") {
        // Runs under serviceJob and only for a radio item whose channel has an active scheduled
        // program; the reason is "user" by default and "network" after an IO error.
        CoroutineScope(Dispatchers.IO + serviceJob).launch {
            val mediaItem = storage.loadRecentPlayedElement()
            if (mediaItem !is RadioPlayableMetadata) return@launch
            val activeProgram = firebaseRepository.getScheduledActiveProgramFromChannelId(mediaItem.channelId) ?: return@launch

            CoroutineScope(Dispatchers.Main + serviceJob).launch {
                sendStopRadioEvent(reason, mediaItem, activeProgram)
            }
        }
    }

    /** Puts [mediaItem] on the player and starts it; a null item leaves the player as it is. */
    private fun loadAndPlay(mediaItem: MediaItem?) {
        mediaItem ?: return
        // MediaItemSetter is built and invoked at once, and prepare and play follow only after it
        // returns.
        MediaItemSetter(service = this, mediaItem = mediaItem)()
        replaceableForwardingPlayer.prepare()
        replaceableForwardingPlayer.play()
    }

    /**
     * Suspending wrapper that lets the callback's IO future call searchResult with this service.
     */
    private suspend fun loadSearchResult(query: String, params: MediaLibraryService.LibraryParams?): LibraryResult<ImmutableList<MediaItem>> =
        searchResult(this, query, params)

    /** Widgets follow every change; the podcast position is saved with it. */
    private suspend fun handlePlayerState(playbackState: Int, playWhenReady: Boolean) {
        // The action update runs before the recent check, one after the other on the same
        // coroutine.
        PlayerChangeActionUpdate(this, playbackState, playWhenReady).run()
        PlayerChangeRecentCheck(this).run()
    }

    private suspend fun handleReadyNotPlaying() {
        // Runs only the recent check; for the same change, handlePlayerState has already been
        // launched and runs the check as well.
        PlayerChangeRecentCheck(this).run()
    }

    private suspend fun handleEnded() {
        PlayerChangeRecentStop(this).run()
    }

    /** An episode (media type 3) moved to resumes at its saved position. */
    private suspend fun handleTransitionChannel(id: Int) {
        // A null load result leaves everything as it is.
        playableSourceLoader.load("episode-$id")?.let { onMediaItemTransition(it) }
    }

    private suspend fun handleStreamMetadata(metadata: Metadata) {
        onMetadata(metadata)
    }

    /**
     * These three helpers build their worker object and run it at once on the caller's thread.
     */
    private fun sendCastMetadataMessage(session: CastSession, item: PlayableMetadata) {
        CastMessageSender(castSession = session, lastPlayed = item)()
    }

    private fun sendChannelCastMessage(session: CastSession, channelAsJson: String) {
        CastChannelMessage(session, channelAsJson).run()
    }

    private fun sendStopRadioEvent(reason: String, mediaItem: PlayableMetadata, activeProgram: FirebaseScheduleData) {
        RadioStopLogging(this, reason, mediaItem, activeProgram).run()
    }
}
