/*
 * Renders a home-screen radio widget with Glance and pushes player changes into every placed
 * instance of it. provideGlance collects the repository's flows (channels, playback state,
 * now-playing item, radio media id, last media id) and hands them to Content. Content reads
 * per-instance preferences for background and text colour, then shows either the player or a login
 * prompt. RadioGlanceWidgetContent loads the channel logo and track text in effects, then picks
 * SmallBox or MediumBox by the current size. The suspend update methods write into each instance's
 * stored state and then call debounceUpdate, which uses one shared job field so that only the
 * newest refresh job keeps running.
 */
package com.veldalio.radio.player.widgets.radiowidget.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmapOrNull
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.currentState
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import coil.Coil
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.common.reflect.TypeToken
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.player.PlaybackState
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.player.widgets.ErrorRequiredLoginComponent
import com.veldalio.radio.player.widgets.podcastwidget.ui.cornerRadiusCompat
import com.veldalio.radio.player.widgets.preferences.CustomGlanceStateDefinition
import com.veldalio.radio.player.widgets.radiowidget.RadioWidgetStateRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object RadioGlanceWidget : GlanceAppWidget(), KoinComponent {
    /**
     * This state definition backs both currentState and updateAppWidgetState. Content reads it as
     * Preferences, so keys such as backgroundSettings and blackText are stored there.
     */
    override val stateDefinition = CustomGlanceStateDefinition

    /**
     * Only the heights differ between the two sizes. 80dp selects SmallBox and 100dp selects
     * MediumBox in RadioGlanceWidgetContent.
     */
    private val BoxSize = DpSize(250.dp, 100.dp)
    private val smallBoxSize = DpSize(250.dp, 80.dp)

    /**
     * Responsive mode composes the content once for each listed size. During each pass LocalSize
     * reports that exact size, so the height checks in RadioGlanceWidgetContent always match one
     * branch.
     */
    override val sizeMode: SizeMode
        get() = SizeMode.Responsive(
            setOf(
                smallBoxSize,
                BoxSize,
            )
        )

    /**
     * Both dependencies are resolved lazily by Koin on first access, so Koin must be started
     * before the widget composes or receives updates.
     */
    private val firebaseAuthenticator: FirebaseAuthenticator by inject()

    internal val widgetState: RadioWidgetStateRepository by inject()


    /**
     * Every update method reaches this field through debounceUpdate. It holds the most recent
     * refresh job so the next call can cancel it.
     */
    private var updateJob: Job? = null

    override suspend fun provideGlance(context: Context, id: GlanceId) {

        provideContent {

            GlanceTheme {

                // collectAsState without an initial value reads a StateFlow. Each new emission
                // from the repository recomposes the widget with the latest values.
                val channels = widgetState.channels().collectAsState().value

                val state = widgetState.playbackState().collectAsState().value

                val nowPlaying = widgetState.nowPlaying().collectAsState().value


                // This value holds the radio media id in the form "radio-<channelId>". It picks
                // the channel whose logo is shown and is passed to the app launch intent.
                val reloadCarousel = widgetState.radioMediaId().collectAsState().value

                val mediaId = widgetState.lastMediaId().collectAsState().value

                RadioGlanceWidget.Content(channels, state, nowPlaying, reloadCarousel, mediaId)
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Composable
    fun Content(
        channels: List<RadioChannelItem>,
        state: PlaybackState?,
        nowPlaying: MediaItem,
        reloadCarousel: String?,
        mediaId: String?,
    ) {

        val backgroundKey = stringPreferencesKey("backgroundSettings")

        // This is null when the key was never stored. Any value other than "invisible", including
        // null, gives the opaque background in the box layouts.
        val backgroundSettings = currentState<Preferences>()?.get(backgroundKey)

        val blackTextKey = booleanPreferencesKey("blackText")

        // A missing key defaults to false.
        val blackText = currentState<Preferences>()!!.get(blackTextKey) ?: false

        // This check runs on every composition. A user who is not logged in sees only the login
        // component, whatever player state is stored.
        if (firebaseAuthenticator.isUserLoggedIn()) {

            // A null playback state falls back to Player.STATE_IDLE with playWhenReady false.
            RadioGlanceWidgetContent(
                state?.state ?: Player.STATE_IDLE,
                state?.playWhenReady ?: false,
                channels,
                reloadCarousel,
                mediaId,
                nowPlaying,
                backgroundSettings,
                blackText
            )


        } else {

            ErrorRequiredLoginComponent()

        }
    }


    suspend fun updateContent(context: Context, playbackState: Int, playWhenReady: Boolean) {
        // Every placed instance of this widget is updated. With no instances placed, the loops do
        // nothing, but a refresh job is still started.
        val glanceIds = GlanceAppWidgetManager(context).getGlanceIds(RadioGlanceWidget::class.java)

        for (id in glanceIds) {
            // Each edit block receives that instance's stored state object, as provided by the
            // custom state definition.
            updateAppWidgetState(context, id) {
                updateContentEdit(it, playbackState, playWhenReady)
            }
        }
        // The title edit also runs for stopped or paused players: STATE_IDLE (1), or STATE_READY
        // (3) with playWhenReady false. Buffering (2), ended (4) or ready while playing leave the
        // title untouched.
        if (playbackState == Player.STATE_IDLE || (playbackState == Player.STATE_READY && !playWhenReady)) {
            for (id in glanceIds) {
                updateAppWidgetState(context, id) {
                    updateContentTitleEdit(it)
                }
            }
        }
        // This is called once after all instances are edited, so a single refresh covers the whole
        // batch.
        debounceUpdate(context)

    }

    suspend fun updateChannels(
        context: Context,
        channels: List<RadioChannelItem>,
        channelId: Int?
    ) {
        val glanceIds = GlanceAppWidgetManager(context).getGlanceIds(RadioGlanceWidget::class.java)

        for (id in glanceIds) {
            updateAppWidgetState(context, id) {
                // Each instance's stored channel list is replaced with the given list.
                updateChannelsEdit(it, channels)
            }
        }

        debounceUpdate(context)

    }

    suspend fun updateCurrentPlayingMedia(
        context: Context,
        lastRadioMediaId: String,
        lastPlayedMediaId: String?
    ) {
        val glanceIds = GlanceAppWidgetManager(context).getGlanceIds(RadioGlanceWidget::class.java)

        for (id in glanceIds) {
            updateAppWidgetState(context, id) {
                // Both the radio media id and the last played id are written into each instance's
                // state.
                updateCurrentPlayingMediaEdit(it, lastRadioMediaId, lastPlayedMediaId)
            }
        }

        debounceUpdate(context)

    }

    @SuppressLint("RestrictedApi")
    @Composable
    fun RadioGlanceWidgetContent(
        playbackState: Int,
        playWhenReady: Boolean,
        listWithChannels: List<RadioChannelItem>,
        reloadCarousel: String?,
        mediaId: String?,
        mediaItem: MediaItem,
        backgroundSettings: String?,
        blackText: Boolean
    ) {


        val context = LocalContext.current

        // This is null when no app with the fixed package name can be launched. The safe call then
        // skips the extra, and the boxes receive a null intent.
        var intentHomeContainer = context.packageManager.getLaunchIntentForPackage("com.veldalio.radio.p4")

        intentHomeContainer?.putExtra("HomeContentContainerReloadCarousel", reloadCarousel)

            // remember keeps these values across recompositions of one instance. The effects below
            // fill them asynchronously, so the first frame shows empty text and no logo.
            var bitmap = remember { mutableStateOf<Bitmap?>(null) }
            val title = remember { mutableStateOf("") }
            val artist = remember { mutableStateOf("") }

            LaunchedEffect(mediaItem, mediaId) {

                // Metadata is applied only when the now-playing item is the one recorded as last
                // played. An empty id or a mismatch leaves the previous text in place.
                if (mediaItem.mediaId.isNotEmpty() && mediaItem.mediaId == mediaId) {

                    val metaData = mediaItem.mediaMetadata
                    artist.value =
                        metaData.title?.toString() ?: "" //songName
                    title.value =
                        metaData.subtitle.toString() //artistName

                    // Calling toString on a null subtitle yields the text "null", which is
                    // replaced with empty text here.
                    if (title.value == "null")
                        title.value = ""

                }

            }

            LaunchedEffect(listWithChannels, reloadCarousel) {

                // reloadCarousel is the radio media id "radio-<channelId>". Its second
                // "-"-separated part is matched, so "radio-12" matches the channel with id 12. A
                // null value matches no channel.
                val channelItem = listWithChannels.find { channel ->
                    channel.id == reloadCarousel?.split("-")?.getOrNull(1)?.toIntOrNull()
                }

                // The logo is fetched with caching disabled, so each change of the channel list or
                // media id loads it again. When no channel matches, only the artist text is
                // cleared and the last logo stays shown.
                if (channelItem != null) {

                    bitmap.value = getImageBitmap(
                        context,
                        channelItem.getImageUrl(RadioChannelImageType.LOGO_SECONDARY_SQUARE),
                        true
                    )

                }else
                    artist.value=""

            }

            val size = LocalSize.current
            if (size.height <= smallBoxSize.height) {
                // The argument order differs from MediumBox: playWhenReady comes before
                // playbackState here, matching SmallBox's parameter list.
                SmallBox(
                    blackText,
                    listWithChannels,
                    reloadCarousel,
                    mediaId,
                    artist.value,
                    title.value,
                    bitmap.value,
                    intentHomeContainer,
                    playWhenReady,
                    playbackState,
                    backgroundSettings
                )
            } else if (size.height <= BoxSize.height) {
                MediumBox(
                    backgroundSettings,
                    blackText,
                    listWithChannels,
                    reloadCarousel,
                    mediaId,
                    artist.value,
                    title.value,
                    bitmap.value,
                    intentHomeContainer,
                    playbackState,
                    playWhenReady,
                )
            }


        }

    /**
     * The anonymous Guava TypeToken subclass keeps the generic argument, so type describes
     * List<RadioChannelItem> rather than a raw List.
     */
    val RADIO_LIST_TYPE = object : TypeToken<List<RadioChannelItem>>() {}.type

    @Composable
    private fun MediumBox(
        backgroundSettings: String?,
        blackText: Boolean,
        listWithChannels: List<RadioChannelItem>,
        reloadCarousel: String?,
        mediaId: String?,
        artist: String,
        title: String,
        bitmap: Bitmap?,
        intentHomeContainer: Intent?,
        playbackState: Int,
        playWhenReady: Boolean
    ) {
        // "invisible" makes the background transparent with alpha 0. Any other setting draws the
        // fixed colour fully opaque, with a corner radius of 10.
        val backgroundColor =
            if (backgroundSettings == "invisible") Color.Transparent else Color(0xFFC6168D)
        val backgroundAlpha = if (backgroundSettings == "invisible") 0f else 1f

        Column(
            modifier = GlanceModifier.fillMaxSize()
                .cornerRadiusCompat(10, backgroundColor.toArgb(), backgroundAlpha)
        ) {
            // The returned composable lambda is invoked with this Column's scope as its receiver.
            RadioGlanceWidgetMediumBox1(
                artist,
                title,
                listWithChannels,
                reloadCarousel,
                mediaId,
                bitmap,
                intentHomeContainer,
                blackText,
                playbackState,
                playWhenReady,
                backgroundSettings
            ).invoke(this)

        }
    }

    @Composable
    private fun SmallBox(
        blackText: Boolean,
        listWithChannels: List<RadioChannelItem>,
        reloadCarousel: String?,
        mediaId: String?,
        artist: String,
        title: String,
        bitmap: Bitmap?,
        intentHomeContainer: Intent?,
        playWhenReady: Boolean,
        playbackState: Int,
        backgroundSettings: String?
    ) {
        val backgroundColor =
            if (backgroundSettings == "invisible") Color.Transparent else Color(0xFFC6168D)
        val backgroundAlpha = if (backgroundSettings == "invisible") 0f else 1f
        Box(
            modifier = GlanceModifier
                .fillMaxSize()
                .cornerRadiusCompat(10, backgroundColor.toArgb(), backgroundAlpha)
        ) {
            // Unlike the medium layout, this lambda is invoked without a receiver and does not
            // receive backgroundSettings.
            RadioGlanceWidgetSmallBox1(
                artist,
                title,
                listWithChannels,
                reloadCarousel,
                mediaId,
                bitmap,
                intentHomeContainer,
                blackText,
                playWhenReady,
                playbackState
            ).invoke()

        }
    }


    suspend fun updatePlayableMetadata(
        context: Context,
        metadata: MediaMetadata
    ) {
        // The title falls back to empty text. The subtitle prefers the artist field, then the
        // subtitle field, then empty text, so a track with artist "A" and subtitle "B" stores "A".
        val title = metadata.title ?: ""
        val subtitle = metadata.artist ?: metadata.subtitle ?: ""

        val glanceIds = GlanceAppWidgetManager(context).getGlanceIds(RadioGlanceWidget::class.java)

        for (id in glanceIds) {
            updateAppWidgetState(context, id) {
                updatePlayableMetadataEdit(
                    it, title, subtitle
                )
            }
        }
        debounceUpdate(context)

    }

    suspend fun loginStatusChanged(
        context: Context,
        status: Boolean
    ) {

        val glanceIds = GlanceAppWidgetManager(context).getGlanceIds(RadioGlanceWidget::class.java)

        for (id in glanceIds) {
            updateAppWidgetState(context, id) {
                // Each instance's stored state records the new status. Content itself decides what
                // to show by asking the authenticator, not by reading this stored value.
                it.setLoginState(status)
            }
        }
        debounceUpdate(context)

    }

    /**
     * This method does not suspend itself. The refresh runs in a new IO-dispatcher scope that is
     * not tied to the caller, so it continues after the caller returns. Cancelling the earlier job
     * first means back-to-back updates leave only the latest job running.
     */
    suspend fun debounceUpdate(context: Context) {

        updateJob?.cancel()

        updateJob = CoroutineScope(Dispatchers.IO).launch {
            delayThenUpdateAll(context)
        }



    }

    /**
     * The channel-logo effect calls this with disableCache true, so every logo load there bypasses
     * any cached copy.
     */
    internal suspend fun getImageBitmap(
        context: Context,
        url: String,
        disableCache: Boolean = false
    ): Bitmap? {
        // Create an image request with the provided URL
        val imageRequestBuilder = ImageRequest.Builder(context)
            .data(url)

        // Disable memory and disk caching based on the disableCache parameter
        if (disableCache) {
            imageRequestBuilder.memoryCachePolicy(CachePolicy.DISABLED)
            imageRequestBuilder.diskCachePolicy(CachePolicy.DISABLED)
        }

        // Build the final image request
        val imageRequest = imageRequestBuilder.build()

        // Execute the image request using Coil
        val imageLoader = Coil.imageLoader(context)
        // execute suspends until the request finishes. An ErrorResult gives null, as does a
        // successful result whose drawable cannot become a bitmap.
        val imageResult = imageLoader.execute(imageRequest)

        // Extract the bitmap from the result
        return when (imageResult) {
            is SuccessResult -> imageResult.drawable.toBitmapOrNull()
            is ErrorResult -> {
                // Handle error
                null
            }
        }
    }

}
