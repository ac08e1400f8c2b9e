/*
 * Renders a Glance home-screen widget listing podcast episodes, and keeps each placed instance's
 * Preferences state current from the app. The update functions write keys into every instance
 * through updateAppWidgetState and then call debounceUpdate, which recomposes all instances. These
 * keys include the episodes JSON, the current media id and the playback state. On recomposition,
 * Content picks a layout by responsive size, and PodcastWidgetContent decodes the episodes and
 * styling from that state. Episode rows compare each episode's media id with the stored one to
 * choose a play button, a pause button or a spinner, and EpisodeWidget's buttons fire
 * UpdateAction.
 */
package com.veldalio.radio.player.widgets.podcastwidget.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.Image
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.layout.RowScope
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import androidx.media3.common.Player
import com.veldalio.radio.player.R
import com.veldalio.radio.player.widgets.radiowidget.actions.UpdateAction
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.toBitmap
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.BitmapImageProvider
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.LocalSize
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.ImageProvider
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.height
import androidx.glance.layout.padding
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.player.widgets.ErrorRequiredLoginComponent
import com.veldalio.radio.player.widgets.PodcastGlanceTriple
import com.veldalio.radio.player.widgets.findGlanceEpisodes
import com.veldalio.radio.player.widgets.preferences.PodcastGlanceStateDefinition
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

fun getImageProvider(path: String): ImageProvider {
    return if (path.startsWith("content://") || path.startsWith("https:/")) {
        ImageProvider(Uri.parse(path))
    } else {
        val imgFile = BitmapFactory.decodeFile(path)
        if (imgFile != null) {
            ImageProvider(imgFile)
        } else {
            ImageProvider(Uri.parse(path))
        }
    }
}

/**
 * Gives a rounded, tinted background on every API level. From API 31 the native cornerRadius
 * modifier clips a colour background that already has backgroundAlpha applied. Below API 31, a
 * rounded rectangle is painted into a bitmap, and that bitmap becomes the background image.
 */
fun GlanceModifier.cornerRadiusCompat(cornerRadius: Int, color: Int, backgroundAlpha: Float = 1f): GlanceModifier =
    if (Build.VERSION.SDK_INT >= 31) {
        this
            .background(Color(color).copy(alpha = backgroundAlpha))
            .cornerRadius(cornerRadius.dp)
    } else {
        // All eight radii (x and y for each of the four corners) equal cornerRadius. They are
        // measured in bitmap pixels rather than dp, and the shape has no inner cut-out.
        val shape = RoundRectShape(FloatArray(8) { cornerRadius.toFloat() }, null, null)
        ShapeDrawable(shape).apply {
            paint.apply {
                // A backgroundAlpha of 1f becomes 255 and 0f becomes 0, so an invisible background
                // yields a fully transparent bitmap.
                this.color = ColorUtils.setAlphaComponent(color, (255 * backgroundAlpha).toInt())
            }
        }.let {
            val bitmap = it.toBitmap(600, 300)
            this
                .background(BitmapImageProvider(bitmap))
        }
    }


// The update functions write the widget state and then go through debounceUpdate,
// so that several updates in a row only cause one redraw of the widgets.
object PodcastGlanceWidget : GlanceAppWidget(), KoinComponent {
    /**
     * Every currentState and updateAppWidgetState call in this object reads or writes the
     * Preferences this definition stores for each widget instance.
     */
    override val stateDefinition = PodcastGlanceStateDefinition
    /**
     * Shared by all callers of debounceUpdate. It holds the last launched updateAll job so the
     * next call can cancel it.
     */
    private var updateJob: Job? = null // Debounce job

    /**
     * Login flag of the widget, the same key that MutablePreferences.updateLoginStatus writes.
     */
    private val PREF_LOGIN_STATUS = booleanPreferencesKey("podcastAppWidget_login_status")
    /**
     * Koin resolves these lazily, on first access.
     */
    private val authenticator by inject<FirebaseAuthenticator>()

    private val firebaseRepository by inject<FirebaseRepository>()
    private val apiRepository by inject<ApiRepository>()

    /**
     * provideContent keeps the composition alive, and each updateAll recomposes Content from the
     * instance's current state.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { Content() }
    }

    /**
     * Every size is 110dp wide, and the height grows by 69dp per step: 111, 180, 249 and 318.
     */
    private val ONE_BOX = DpSize(110.dp, 111.dp)
    private val BIG_BOX = DpSize(110.dp, 180.dp)
    private val VERY_BIG_BOX = DpSize(110.dp, 249.dp)
    private val EVEN_BIGGER_BOX = DpSize(110.dp, 318.dp)

    override val sizeMode: SizeMode
        get() {
            // In responsive mode Glance composes once per listed size, and LocalSize.current
            // equals exactly that DpSize. This is what lets Content match sizes with ==.
            return SizeMode.Responsive(
                setOf(
                    BIG_BOX,
                    VERY_BIG_BOX,
                    EVEN_BIGGER_BOX
                )
            )
        }

    /**
     * The TypeToken keeps the generic element type, so Gson builds PodcastGlanceTriple objects
     * rather than generic maps. Both PodcastWidgetContent and findUntilTimeLeft use it.
     */
    internal val PODCAST_GLANCE_TRIPLE_TYPE: Type =
        object : TypeToken<List<PodcastGlanceTriple>>() {}.type

    /**
     * Picks the content for the current responsive size; any other size shows nothing.
     */
    @Composable
    fun Content() {
        val size = LocalSize.current
        // Each larger size passes a larger max to PodcastWidgetContentBody: BIG_BOX gets 1,
        // VERY_BIG_BOX gets 2 and EVEN_BIGGER_BOX gets 3.
        when (size) {
            ONE_BOX -> {
                PodcastWidgetContent(0)
            }

            BIG_BOX -> {
                PodcastWidgetContent(1)
            }

            VERY_BIG_BOX -> {
                PodcastWidgetContent(2)
            }

            EVEN_BIGGER_BOX -> {
                PodcastWidgetContent(3)
            }
        }
    }

    @Composable
    private fun PodcastWidgetContent(max: Int) {
        // All content and styling come from this instance's state. A missing backgroundSettings
        // counts as a visible background, and a missing blackText counts as false, which gives
        // white text.
        val glanceEpisodes = currentState<Preferences>()[stringPreferencesKey("podcastAppWidget_episodes")]
        val backgroundType = currentState<Preferences>()[stringPreferencesKey("backgroundSettings")]
        val invisibleBackground = backgroundType == "invisible"
        val blackText = currentState<Preferences>()[booleanPreferencesKey("blackText")] == true
        val textColor = if (blackText) Color.Black else Color.White
        // Missing and malformed episode JSON both fall back to an empty list, so a corrupt state
        // still renders the body instead of throwing during composition.
        val podcastGlanceTriples = if (glanceEpisodes != null) {
            try {
                val gson = GsonBuilder().create()
                gson.fromJson<List<PodcastGlanceTriple>>(glanceEpisodes, PODCAST_GLANCE_TRIPLE_TYPE)
            } catch (e: Exception) {
                listOf()
            }
        } else {
            listOf()
        }
        val widgetHeight = LocalSize.current.height
        Timber.i("PodcastWidgetHeight: $widgetHeight")
        // Login is checked against the authenticator at composition time. When the user is logged
        // out, the whole body is replaced by ErrorRequiredLoginComponent.
        if (authenticator.isUserLoggedIn()) {
            // The column takes the exact height of the current responsive size. An "invisible"
            // background uses a transparent colour with alpha 0; any other value uses the fixed
            // colour at full alpha.
            Column(
                modifier = GlanceModifier.height(widgetHeight).cornerRadiusCompat(
                    cornerRadius = 10,
                    color = if (invisibleBackground) {
                        Color.Transparent.toArgb()
                    } else {
                        Color(0xFFC6168D).toArgb()
                    },
                    backgroundAlpha = if (invisibleBackground) {
                        0f
                    } else {
                        1f
                    }
                ),
                content = {
                    PodcastWidgetContentBody(podcastGlanceTriples, max, textColor)
                }
            )
        } else {
            ErrorRequiredLoginComponent()
        }
    }

    /**
     * Writes the player state (a Player.STATE_* value) and playWhenReady into every placed
     * instance. EpisodeWidget shows pause only for STATE_READY with playWhenReady true, and a
     * spinner for STATE_BUFFERING. With no placed instances nothing is written, but debounceUpdate
     * still runs.
     */
    suspend fun updatePlaybackState(
        context: Context,
        playbackState: Int,
        playWhenReady: Boolean
    ) {
        val manager = GlanceAppWidgetManager(context)
        val glanceIds = manager.getGlanceIds(PodcastGlanceWidget::class.java)

        glanceIds.forEach { glanceId ->
            updateAppWidgetState(context, glanceId) { prefs ->
                prefs[intPreferencesKey("podcastAppWidget_playbackState")] = playbackState
                prefs[booleanPreferencesKey("podcastAppWidget_playWhenReady")] = playWhenReady
            }
        }
        debounceUpdate(context)
    }

    suspend fun updateLatestEpisodeHeard(
        context: Context,
        episode: EpisodePlayableMetadata?
    ) {
        // Fetch the ids of the user's favorite podcasts
        val allFavoritePodcastIds = firebaseRepository.getFavoritePodcastOnce()
        // When there is no episode, no favourites list, or (below) a failed latest-episodes
        // request, nothing is written and the previously stored episodes stay.
        if (episode == null || allFavoritePodcastIds == null) return

        // For example, ids a, b and c become "a,b,c" so that one request covers all of them.
        val favouritePodcastsString =
            allFavoritePodcastIds.joinToString(separator = ",") // All podcast ids in one string

        // Download the metadata for all the latest episodes
        val latestEpisodesOfFavoritesResult =
            apiRepository.getLatestEpisodesOfPodcastIds(favouritePodcastsString)

        if (latestEpisodesOfFavoritesResult !is ResultWrapper.Success) {
            return
        }

        // Fetch episode progress
        val podcastEpisodesTime = firebaseRepository.getUserPodcastEpisodesTime()
        // A null progress map is treated as empty, so the heard episode can still be added.
        val podcastEpisodesTimeMap = podcastEpisodesTime?.toMutableMap() ?: mutableMapOf()
        val completedPodcastEpisodesTime = firebaseRepository.getUserCompletedPodcastEpisodesTime()

        // Produces the current time as an ISO-8601 UTC timestamp with milliseconds and a literal
        // Z. The UTC time zone must be set before format; otherwise the device's local time would
        // be written with a Z suffix.
        val dateAsISOFormatUTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.forLanguageTag("nb")).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(
            Date(System.currentTimeMillis())
        )

        // Add latest heard episode to the progress map if it is not present already
        if (!podcastEpisodesTimeMap.keys.contains(episode.episodeId)) {
            podcastEpisodesTimeMap[episode.episodeId] =
                PodcastProgress(0, dateAsISOFormatUTC)
        }

        val latestEpisodesNoEpisodeLimit = latestEpisodesOfFavoritesResult.value.toMutableList()

        // Update ui from widget
        val glanceEpisodes = latestEpisodesNoEpisodeLimit.findGlanceEpisodes(
            podcastEpisodesTimeMap,
            completedPodcastEpisodesTime,
            apiRepository
        )
        // This is the only point where the refreshed list reaches widget state. mediaId is left
        // null, so the stored current media id is kept.
        updateGuiEpisode(context, glanceEpisodes)
    }

    /**
     * Public entry point for replacing the episode list directly; updateLatestEpisodeHeard also
     * ends here.
     */
    suspend fun updateGuiEpisode(
        context: Context,
        episodes: List<PodcastGlanceTriple>,
        mediaId: String? = null
    ) {
        val manager = GlanceAppWidgetManager(context)
        val glanceIds = manager.getGlanceIds(PodcastGlanceWidget::class.java)

        glanceIds.forEach { glanceId ->
            updateAppWidgetState(context, glanceId) { prefs ->
                // Stores the episodes (the key PodcastWidgetContent reads) and queues their images.
                // A null mediaId keeps the stored value, while updateMediaId with null stores "".
                // Callers that only refresh episodes must pass null, not "".
                prefs.updateGuiEpisode(episodes, mediaId, context)
            }
        }
        debounceUpdate(context)
    }

    suspend fun updateLoginStatus(
        context: Context,
        status: Boolean
    ) {
        val manager = GlanceAppWidgetManager(context)
        val glanceIds = manager.getGlanceIds(PodcastGlanceWidget::class.java)

        glanceIds.forEach { glanceId ->
            updateAppWidgetState(context, glanceId) { prefs ->
                prefs[PREF_LOGIN_STATUS] = status
            }
        }
        debounceUpdate(context)
    }

    /**
     * A null id is stored as "", so afterwards no row with a non-empty guid counts as current, and
     * each row shows its play button.
     */
    suspend fun updateMediaId(
        context: Context,
        lastMediaId: String?
    ) {
        val manager = GlanceAppWidgetManager(context)
        val glanceIds = manager.getGlanceIds(PodcastGlanceWidget::class.java)

        glanceIds.forEach { glanceId ->
            updateAppWidgetState(context, glanceId) { prefs ->
                prefs[stringPreferencesKey("podcastAppWidget_current_mediaId")] = lastMediaId ?: ""
            }
        }
        debounceUpdate(context)
    }

    /**
     * Two-episode row variant. Each non-null guid gets its seconds left from the stored episodes,
     * and a result of zero leaves timeToGo empty, which EpisodeWidget then hides.
     */
    @Composable
    private fun LastEpisodeRow(
        modifier: GlanceModifier = GlanceModifier,
        label1: String?,
        label2: String?,
        title1: String?,
        title2: String?,
        guid1: String?,
        guid2: String?,
        textColor: Color
    ) {
        // These are the keys that updateMediaId and updatePlaybackState write. Missing values
        // arrive as null and never match the pause or spinner branches.
        val lastMediaId = currentState<Preferences>()[stringPreferencesKey("podcastAppWidget_current_mediaId")]
        val playbackState = currentState<Preferences>()[intPreferencesKey("podcastAppWidget_playbackState")]
        val playWhenReady = currentState<Preferences>()[booleanPreferencesKey("podcastAppWidget_playWhenReady")]

        Timber.i("PodcastWidgetPlaybackState $playbackState")

        Row(
            modifier = modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            content = {
                var firstUntilTimeLeft = 0
                var secondUntilTimeLeft = 0

                if (guid1 != null) {
                    firstUntilTimeLeft = findUntilTimeLeft(guid1)
                }

                if (guid2 != null) {
                    secondUntilTimeLeft = findUntilTimeLeft(guid2)
                }

                EpisodeWidget(
                    label = label1,
                    title = title1,
                    guid = guid1,
                    thisGuid = guid1,
                    playerMediaId = lastMediaId,
                    playbackState = playbackState,
                    playWhenReady = playWhenReady,
                    textColor = textColor,
                    timeToGo = if (firstUntilTimeLeft != 0) {
                        fromSecondsToFormattedString(firstUntilTimeLeft)
                    } else {
                        ""
                    },
                    timeLeft = firstUntilTimeLeft
                )
                EpisodeWidget(
                    label = label2,
                    title = title2,
                    guid = guid2,
                    thisGuid = guid1,
                    playerMediaId = lastMediaId,
                    playbackState = playbackState,
                    playWhenReady = playWhenReady,
                    textColor = textColor,
                    timeToGo = if (secondUntilTimeLeft != 0) {
                        fromSecondsToFormattedString(secondUntilTimeLeft)
                    } else {
                        ""
                    },
                    timeLeft = secondUntilTimeLeft
                )
            }
        )
    }

    /**
     * One episode row of the current layout: artwork, texts and the play control, drawn by
     * PodcastGlanceWidgetLastEpisodeRowContent. state is the episode's media id
     * ("episode-<id>"); the current media id and playback state come from the widget state.
     */
    @Composable
    internal fun LastEpisodeRow(
        modifier: GlanceModifier = GlanceModifier,
        timeAndDuration: String,
        channelTitle: String,
        title: String,
        state: String,
        publicationId: String,
        podcastImage: String?,
        colorText: Color
    ) {
        // The state is read here rather than passed in, so each recomposition after updateMediaId
        // or updatePlaybackState picks up the new values.
        val lastMediaId = currentState<Preferences>()[stringPreferencesKey("podcastAppWidget_current_mediaId")]
        val playbackState = currentState<Preferences>()[intPreferencesKey("podcastAppWidget_playbackState")]
        val playWhenReady = currentState<Preferences>()[booleanPreferencesKey("podcastAppWidget_playWhenReady")]

        Row(
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Calling invoke() on the constructed row content draws it inside this Row.
            with(
                PodcastGlanceWidgetLastEpisodeRowContent(
                    episodeMediaId = state,
                    currentMediaId = lastMediaId,
                    shouldPlay = playbackState,
                    playWhenReady = playWhenReady,
                    colorText = colorText,
                    imageUrl = podcastImage,
                    podcastId = publicationId,
                    timeDescription = timeAndDuration,
                    title = channelTitle,
                    subtitle = title
                )
            ) { invoke() }
        }
    }

    /**
     * Seconds left of the stored episode whose media id ("episode-<id>") is guid: its duration
     * (seconds) minus its progress (milliseconds). 0 when the episode is not stored or has no
     * duration or progress.
     */
    @Composable
    private fun findUntilTimeLeft(guid: String): Int {
        // The stored JSON is decoded again on every lookup. Missing or unreadable JSON yields 0.
        val glanceEpisodes = currentState<Preferences>()[stringPreferencesKey("podcastAppWidget_episodes")]
            ?: return 0
        val triples = try {
            GsonBuilder().create().fromJson<List<PodcastGlanceTriple>>(glanceEpisodes, PODCAST_GLANCE_TRIPLE_TYPE)
        } catch (e: Exception) {
            null
        } ?: return 0
        // The episode is matched by rebuilding its media id from the episode id; for example, id
        // 42 becomes "episode-42".
        val triple = triples.firstOrNull { "episode-${it.episode.id}" == guid } ?: return 0
        val duration = triple.episode.duration ?: return 0
        val progress = triple.progress?.progress ?: return 0
        // Example: a duration of 1800 s and progress of 600000 ms give 1800 − 600 = 1200. Integer
        // division drops leftover milliseconds, and progress past the end is clamped to 0.
        return (duration - progress / 1000).coerceAtLeast(0)
    }

    /**
     * One episode in a LastEpisodeRow: label, title and the time left, with a play button, or a
     * pause button / spinner when this episode (guid) is the player's current media. Nothing is
     * drawn without a guid.
     */
    @Composable
    private fun RowScope.EpisodeWidget(
        label: String?,
        title: String?,
        guid: String?,
        thisGuid: String?,
        playerMediaId: String?,
        playbackState: Int?,
        playWhenReady: Boolean?,
        textColor: Color,
        timeToGo: String,
        timeLeft: Int
    ) {
        if (guid == null) return
        // defaultWeight splits the row's width evenly between its EpisodeWidgets.
        Column(
            modifier = GlanceModifier.defaultWeight().fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label ?: "",
                maxLines = 1,
                style = TextStyle(color = ColorProvider(textColor), fontSize = 11.sp)
            )
            Text(
                text = title ?: "",
                maxLines = 2,
                style = TextStyle(color = ColorProvider(textColor), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            )
            // The time line is hidden at 0, which covers unknown progress, an unknown duration and
            // a finished episode.
            if (timeLeft > 0) {
                Text(
                    text = timeToGo,
                    maxLines = 1,
                    style = TextStyle(color = ColorProvider(textColor), fontSize = 11.sp)
                )
            }
            // Pause shows only when this guid is the player's media id and the player is ready
            // with playWhenReady true. A ready but paused player falls through to the play button.
            // The pause action carries no media id.
            if (guid == playerMediaId && playbackState == Player.STATE_READY && playWhenReady == true) {
                Image(
                    provider = ImageProvider(
                        if (textColor == Color.Black) R.drawable.baseline_pause_circle_outline_24_black else R.drawable.baseline_pause_circle_outline_24
                    ),
                    contentDescription = null,
                    modifier = GlanceModifier.size(40.dp).clickable(
                        actionRunCallback<UpdateAction>(
                            actionParametersOf(
                                ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PAUSE
                            )
                        )
                    )
                )
            } else if (guid == playerMediaId && playbackState == Player.STATE_BUFFERING) {
                // The spinner is tappable too, and sends the same pause action while the player is
                // buffering.
                CircularProgressIndicator(
                    color = ColorProvider(textColor),
                    modifier = GlanceModifier.size(40.dp).clickable(
                        actionRunCallback<UpdateAction>(
                            actionParametersOf(
                                ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PAUSE
                            )
                        )
                    )
                )
            } else {
                // Play sends this episode's guid as the media id, so UpdateAction can forward it.
                // Every non-current episode also lands in this branch.
                Image(
                    provider = ImageProvider(
                        if (textColor == Color.Black) R.drawable.baseline_play_circle_outline_24_black else R.drawable.baseline_play_circle_outline_24
                    ),
                    contentDescription = null,
                    modifier = GlanceModifier.size(40.dp).clickable(
                        actionRunCallback<UpdateAction>(
                            actionParametersOf(
                                ActionParameters.Key<String>(UpdateAction.APP_WIDGET_ACTION) to UpdateAction.APP_WIDGET_PLAY,
                                ActionParameters.Key<String>(UpdateAction.APP_WIDGET_MEDIA_ID_KEY) to guid
                            )
                        )
                    )
                )
            }
        }
    }

    /**
     * Seconds beyond whole minutes are dropped. 1200 gives 0 hours and 20 minutes, so "20 M
     * GJENSTÅR". 3725 gives 1 hour and 125 / 60 = 2 minutes, so "1 T 2 M GJENSTÅR".
     */
    internal fun fromSecondsToFormattedString(totalSeconds: Int): String {
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60

        return if (hours == 0) {
            "%d M GJENSTÅR".format(minutes)
        } else {
            "%d T %d M GJENSTÅR".format(hours, minutes)
        }
    }

    /**
     * Cancels the previous updateAll job if it is still running, launches a new one on the IO
     * dispatcher, and returns without waiting. If the previous job has already finished, cancel
     * does nothing. Each call creates a fresh CoroutineScope, so updateJob is the only link
     * between consecutive calls.
     */
    suspend fun debounceUpdate(context: Context) {
        updateJob?.cancel() // Cancel the previous job
        updateJob = CoroutineScope(Dispatchers.IO).launch {
            PodcastGlanceWidget.updateAll(context)
        }
    }
}
