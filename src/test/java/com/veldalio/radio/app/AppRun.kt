package com.veldalio.radio.app

import android.app.Application
import android.app.Notification
import android.app.Service
import android.content.pm.PackageInfo
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import android.content.ComponentName
import android.content.Context
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioTrack
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.net.NetworkCapabilities
import android.media.MediaFormat
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import android.os.Process
import android.os.SystemClock
import androidx.media3.common.MimeTypes
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.media3.session.MediaSessionService
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.provider.FirebaseInitProvider
import com.google.firebase.sessions.SessionLifecycleService
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp
import com.veldalio.radio.app.ui.flow.navigation.localNavigationState
import com.veldalio.radio.player.NewPlayerService
import com.veldalio.stubs.api.ApiServer
import androidx.datastore.core.DataStore
import androidx.work.impl.WorkManagerImpl
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.veldalio.radio.app.settings.PodcastSettingsRepository
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.app.settings.PodcastSettingsRepositoryImpl
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLooper

/** The app as the system starts it, against the stand-ins: shared by the start command and the job tests. */
object AppRun {
    val server: ApiServer by lazy {
        ApiServer(File("stubs/data/api.json")).also {
            it.start(0)
            System.setProperty("radio.api.url", it.url)
            System.setProperty("radio.tracker.url", it.url)
        }
    }

    /** Fresh stand-ins for a run; the server keeps running for the whole JVM. */
    fun prepare() {
        server
        // Crashlytics hands a crash on to the default handler, or ends the JVM when there is none.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Crash in $thread: ${e.stackTraceToString()}") }
        }
        resumeComposeDispatcher()
        // Frames come as the clock moves, one each 16 ms as on a device: by default Robolectric
        // runs each frame at once, and an endless animation then never lets the looper idle.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        addMp3Decoder()
        equipDevice()
        bindServices()
        // The system runs the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.veldalio.radio.p4.firebaseinitprovider")
        FirebaseAuth.getInstance().resetForTests()
        FirebaseMessaging.getInstance().resetForTests()
        FirebaseDatabase.resetToSeed()
        // The app's DataStores live as long as the JVM, one per file name: each run starts them empty, as an install does.
        CompletableFuture.supplyAsync {
            val podcastSettings = PodcastSettingsRepositoryImpl::class.java.getDeclaredField("podcastSettingsDataStore")
                .apply { isAccessible = true }.get(GlobalContext.get().get<PodcastSettingsRepository>())
            runBlocking {
                (listOf("preferenceForApp", "preferenceForPlayer").map { GlobalContext.get().get<DataStore<Preferences>>(named(it)) } + podcastSettings)
                    .forEach { @Suppress("UNCHECKED_CAST") (it as DataStore<Preferences>).edit { it.clear() } }
            }
        }.get()
    }

    /**
     * Compose's main dispatcher lives as long as the JVM: it holds the Choreographer of the first
     * start and waits for the message it posted last. Robolectric gives each test a new
     * Choreographer and empties the main looper, so both are handed over to the new start.
     */
    private fun resumeComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun set(owner: Any, name: String, value: Any) =
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        set(dispatcher, "choreographer", Choreographer.getInstance())
        set(dispatcher.frameClock, "choreographer", Choreographer.getInstance())
        set(dispatcher, "scheduledTrampolineDispatch", false)
        set(dispatcher, "scheduledFrameDispatch", false)
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }

    /** The device's MP3 decoder, which Robolectric lacks. */
    private fun addMp3Decoder() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MimeTypes.AUDIO_MPEG) }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("mp3.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build()
        )
        // Each frame of the stand-in's mono streams becomes its 1152 samples of 16-bit silence.
        ShadowMediaCodec.addDecoder("mp3.decoder", ShadowMediaCodec.CodecConfig(16384, 16384) { input, output ->
            if (input.hasRemaining()) output.put(ByteArray(2304))
            input.position(input.limit())
        })
    }

    /**
     * The app runs in its default process, where WorkManager runs work, the device's network
     * reaches the internet, as the download's network constraint asks, its battery is charged,
     * as the podcast widget's update asks, and it has Chrome.
     */
    private fun equipDevice() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.applicationInfo.processName = app.packageName
        ShadowApplication.setProcessName(app.packageName)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)!!
        listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED).forEach { shadowOf(capabilities).addCapability(it) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Chrome, whose WebView the app's web pages ask for.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.chrome" })
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
    }

    private val services = mutableListOf<Service>()

    /** The system's part when the app binds a service: Robolectric hands out no binder itself. */
    private fun bindServices() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        fun bind(type: Class<out Service>, intent: Intent) {
            val service = Robolectric.buildService(type, intent).create().get().also { services += it }
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, type), service.onBind(intent))
        }
        bind(NewPlayerService::class.java, Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, NewPlayerService::class.java.name))
        bind(SessionLifecycleService::class.java, Intent(app, SessionLifecycleService::class.java).setAction(Process.myPid().toString()).setPackage(app.packageName))
    }

    /** Signs in known@example.no (password1), whose profile is complete, as a user who has used the app before and answered its consent banner. */
    fun signInKnownUser() {
        ApplicationProvider.getApplicationContext<Application>().getSharedPreferences(OTPublishersHeadlessSDK.PREFERENCES, Context.MODE_PRIVATE)
            .edit().putInt(OTPublishersHeadlessSDK.BANNER_ANSWER, OTPublishersHeadlessSDK.CONSENT_GIVEN).apply()
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("known@example.no", "password1")
        FirebaseDatabase.getInstance().getReference("users/${FirebaseAuth.getInstance().currentUser!!.uid}/profile").setValue(
            mapOf("email" to "known@example.no", "firstName" to "Kari", "lastName" to "Nordmann", "gender" to "Kvinne", "birthDate" to "02.03.1990", "postCode" to "0150")
        )
    }

    /** The window of the activity that [launch] started. */
    lateinit var root: View

    /** Starts the app's activity as the launcher does, or with [intent]. */
    fun launch(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).also { activity = it }.setup().get().also { root = it.window.decorView }

    private var activity: ActivityController<MainActivity>? = null

    /** [launch] for a signed-in user, up to the home screen. */
    fun launchHome(): MainActivity = launch().also { settle(40) { route() == RootMainApp.Content.Home.route } }

    /** Closes the activity and the services as the system does when the app goes away, and stops Koin, so that nothing of this start runs on into the next. */
    fun finish() {
        activity?.pause()?.stop()?.destroy()
        activity = null
        // The player's threads end here, while this run's application still stands.
        services.forEach { it.onDestroy() }
        services.clear()
        stopKoin()
        // WorkManager lives as long as the JVM, bound to the application that started it: the next start gets its own.
        listOf("sDefaultInstance", "sDelegatedInstance").forEach { WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
        // So does the media router, which holds the system's router of this run.
        androidx.mediarouter.media.MediaRouter.resetGlobalRouter()
    }

    /** The user taps [notification]: the system hands its intent to the running activity (singleTask). */
    fun tap(notification: Notification) {
        activity!!.newIntent(shadowOf(notification.contentIntent).savedIntent)
        settle(5)
    }

    /** The app goes away and the system starts it again (with [intent]); the stand-ins and the app's stored data stay. */
    fun restart(intent: Intent? = null): MainActivity {
        finish()
        ApplicationProvider.getApplicationContext<VeldaLioApplication>().onCreate()
        bindServices()
        return launch(intent)
    }

    /** What the start-up flow stores, stored where the flow stores it. */
    fun <T> store(key: Preferences.Key<T>, value: T) {
        CompletableFuture.supplyAsync {
            runBlocking { GlobalContext.get().get<DataStore<Preferences>>(named("preferenceForApp")).edit { it[key] = value } }
        }.get()
    }

    /** The channel chosen in the start-up flow. */
    fun chooseChannel(id: Int) = store(AppDataStore.WELCOME_BANNER_DONE_KEY, id)

    val connection get() = GlobalContext.get().get<NewMusicServiceConnection>()

    /** The player plays: ready, and asked to play. */
    val playing get() = connection.playbackState.value.let { it.state == 3 && it.playWhenReady }

    /** The app's DataStore as it stands, read off the main thread as the app reads it. */
    fun preferences(): Preferences = CompletableFuture.supplyAsync {
        runBlocking { GlobalContext.get().get<DataStore<Preferences>>(named("preferenceForApp")).data.first() }
    }.get()

    /** Lets the main looper and background work run until [done] or the time is up. */
    fun settle(seconds: Long = 20, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end && !done()) {
            // Small steps, with time for the player's threads between them, which run on this clock too.
            repeat(10) {
                ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS)
                Thread.sleep(5)
            }
            windows().forEach(::layout)
        }
    }

    /** Compose measures and places its content on the frames that draw it; Robolectric draws none. */
    private fun layout(v: View) {
        if (v is ViewRootForTest) v.view.requestLayout()
        if (v is ViewGroup) for (i in 0 until v.childCount) layout(v.getChildAt(i))
    }

    /**
     * The system's part when the user places a widget of [provider]: binds it as [id], tells the
     * provider it is enabled and asks it to draw. The system sends these to the provider alone;
     * Robolectric also hands an explicit intent to each receiver whose filter matches its action
     * and data, so the intents carry a data URI that no filter names.
     */
    fun placeWidget(provider: Class<out AppWidgetProvider>, id: Int) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val info = AppWidgetProviderInfo().apply {
            this.provider = ComponentName(app, provider)
            initialLayout = app.resources.getIdentifier("glance_default_loading_layout", "layout", app.packageName)
        }
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info)
        listOf(AppWidgetManager.ACTION_APPWIDGET_ENABLED, AppWidgetManager.ACTION_APPWIDGET_UPDATE).forEach {
            app.sendBroadcast(Intent(it, Uri.parse("widget:$id")).setComponent(info.provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        }
    }

    /** [root] and the views it holds, in tree order. */
    fun views(root: View?): List<View> =
        listOfNotNull(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The views that widget [id] shows on the home screen, drawn from what the app last sent. */
    fun widget(id: Int): List<View> =
        views(shadowOf(AppWidgetManager.getInstance(ApplicationProvider.getApplicationContext())).getViewFor(id))

    fun widgetTexts(id: Int) = widget(id).filterIsInstance<TextView>().map { it.text.toString() }

    /** The drawable resources that widget [id] shows. */
    fun widgetIcons(id: Int) = widget(id).filterIsInstance<ImageView>().mapNotNull { it.drawable?.let { shadowOf(it).createdFromResId } }

    /** Taps the control of widget [id] that shows the drawable [icon]. */
    fun clickWidget(id: Int, icon: Int) {
        widget(id).first { it.hasOnClickListeners() && it is ViewGroup && it.getChildAt(0).let { it is ImageView && it.drawable?.let { shadowOf(it).createdFromResId } == icon } }.performClick()
        settle(2)
    }

    /** The app's windows (the activity's and its pop-ups'), oldest first. */
    private fun windows(): List<View> = Class.forName("android.view.WindowManagerGlobal").let { global ->
        @Suppress("UNCHECKED_CAST")
        global.getMethod("getWindowViews").invoke(global.getMethod("getInstance").invoke(null)) as List<View>
    }

    /** The semantics nodes of [root] (or of all windows), in tree order. */
    fun nodes(root: View? = null): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun node(n: SemanticsNode) {
            out += n
            n.children.forEach(::node)
        }
        fun walk(v: View) {
            if (v is ViewRootForTest) node(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        (root?.let(::listOf) ?: windows()).forEach(::walk)
        return out
    }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(root: View? = null): List<String> = nodes(root).flatMap { it.texts() }

    /** Taps the control that shows [text] or has it as content description (the node itself or the clickable that holds it), the last such or the [index]th; a disabled one does nothing. */
    fun click(text: String, index: Int = -1) = click(Regex.fromLiteral(text), index)

    fun click(label: Regex, index: Int = -1) {
        fun SemanticsNode.labelled() = (texts() + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).any(label::matches)
        settle(10) { nodes().any { it.labelled() } }
        fun SemanticsNode.clickable(): SemanticsNode? = if (SemanticsActions.OnClick in config) this else parent?.clickable()
        val node = nodes().filter { it.labelled() }.mapNotNull { it.clickable() }.let { if (index < 0) it.last() else it[index] }
        if (SemanticsProperties.Disabled !in node.config) node.config[SemanticsActions.OnClick].action!!.invoke()
        settle(2)
    }

    /** Taps the [index]th checkbox or switch of the screen. */
    fun toggle(index: Int = 0) {
        nodes().filter { SemanticsProperties.ToggleableState in it.config }[index].config[SemanticsActions.OnClick].action!!.invoke()
        settle(1)
    }

    /** Types [value] into the [index]th text field of the screen, in place of what it holds. */
    fun type(index: Int, value: String) {
        nodes().filter { SemanticsActions.SetText in it.config }[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle(1)
    }

    /** Scrolls the screen's innermost scrollable list (or the [list]th) to its [index]th item. */
    fun scroll(index: Int, list: Int = -1) {
        nodes().filter { SemanticsActions.ScrollToIndex in it.config }.let { if (list < 0) it.last() else it[list] }
            .config[SemanticsActions.ScrollToIndex].action!!.invoke(index)
        settle(2)
    }

    /** The route the app's root NavController stands on. */
    fun route(): String? = graphs().firstOrNull()

    /** The routes of the graphs that hold the current screen, innermost first. */
    fun graphs(): List<String?> = runCatching { localNavigationState }.getOrNull()?.rootNavigation?.getNavController
        ?.currentBackStackEntry?.destination?.hierarchy?.map { it.route }?.toList().orEmpty()

    fun savePng(root: View, file: File) {
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** The device's speaker: Robolectric's AudioTrack plays all that is written at once; this one plays it as the clock moves, the clock the player runs on. */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var playing = false
    private var head = 0L
    private var startHead = 0L
    private var startNanos = 0L

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val written = super.getPlaybackHeadPosition().toLong()
        val now = SystemClock.elapsedRealtimeNanos()
        if (playing) {
            head = startHead + (now - startNanos) * track.sampleRate / 1_000_000_000
            // Run dry: it waits for the next data from where it stopped.
            if (head >= written) { head = written; startHead = written; startNanos = now }
        }
        return head.toInt()
    }

    @Implementation
    override fun play() {
        super.play()
        startHead = head
        startNanos = SystemClock.elapsedRealtimeNanos()
        playing = true
    }

    @Implementation
    protected fun native_pause() {
        getPlaybackHeadPosition()
        playing = false
    }

    @Implementation
    override fun flush() {
        super.flush()
        head = 0
        startHead = 0
        startNanos = SystemClock.elapsedRealtimeNanos()
    }
}
