/*
 * Turns playable items and in-stream ICY payloads into Media3 MediaItems for playback. To start
 * playback, buildStreamUrl picks a URI: a downloaded episode file, the raw stream, or a stream URL
 * with query parameters built from profile, ad id and audience data. It records that URI in
 * PersistentStorageRecent, then applies display metadata by type through setRadioStreamMetadata or
 * setWiredStreamMetadata. During playback, setMetadataFromStream parses the JSON carried in an
 * IcyInfo url field into a typed StreamMetadata, reports new copy codes to the ad tracker, hands
 * the parsed value to a logging callback and rebuilds the current MediaItem's metadata from it.
 * Artwork URLs on every path go through refactorImageUrl, and the only shared state is the last
 * copy code sent, held at file level.
 */
package com.veldalio.radio.player.utils

import android.content.Context
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.google.gson.Gson
import com.veldalio.radio.core.database.AppSettingsData
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.Profile
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.UnWiredPlayableMetadata
import com.veldalio.radio.core.network.ad.AdRepository
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.logging.aws.CommercialStreamMetadata
import com.veldalio.radio.logging.aws.MusicStreamMetadata
import com.veldalio.radio.logging.aws.NewsStreamMetadata
import com.veldalio.radio.logging.aws.ProgramStreamMetadata
import com.veldalio.radio.logging.aws.StreamMetadata
import com.veldalio.radio.logging.tracker.sendTrackerEvent
import com.veldalio.radio.player.AlbumArtContentProvider
import com.veldalio.radio.player.produceStreamUrlWithQueryParams
import com.veldalio.radio.player.source.PersistentStorageRecent
import com.veldalio.radio.settings.utils.convertPublishedDateToRightFormat
import org.json.JSONObject
import timber.log.Timber

/**
 * Last copy code handed to the ad tracker, kept at file level so it persists across every call in
 * the process; it starts null, so the first code seen is always sent.
 */
private var latestCopyCode: String? = null

/**
 * Sends a copy code only when it differs from the one sent just before, so repeated ICY updates
 * for the same spot produce a single tracker event. Example: codes A, A, B, A arrive in that order
 * and three events go out, for A, B and A again, because only the immediately preceding code is
 * remembered.
 */
private fun sendCopyCodeToAdTracker(
    copyCode: String,
    authenticator: FirebaseAuthenticator,
    apiRepository: ApiRepository,
) {
    if (latestCopyCode == copyCode) return
    sendTrackerEvent(
        copyCode = copyCode,
        authenticator = authenticator,
        apiRepository = apiRepository,
    )
    // Recorded only after sendTrackerEvent returns, so if that call throws, the code is not
    // remembered and the next identical update tries again.
    latestCopyCode = copyCode
}

/**
 * Handles one ICY metadata update for the playing item. It parses the payload and reports the copy
 * code for program and commercial segments only, so music and news codes are never sent. It then
 * calls logMetadata with the parsed value and returns a copy of mediaItem carrying the new display
 * metadata. Returns null when no IcyInfo entry held a recognizable payload; in that case neither
 * the tracker nor logMetadata is called and the caller keeps its current item.
 */
fun setMetadataFromStream(
    metadata: Metadata,
    mediaItem: MediaItem,
    stationName: String,
    jsonString: String,
    authenticator: FirebaseAuthenticator,
    apiRepository: ApiRepository,
    isAutomotive: Boolean,
    logMetadata: (StreamMetadata) -> Unit,
): MediaItem? {
    val transformed = transformMetaDataToStreamMetadata(metadata)
    // A program or commercial segment whose JSON has no copy code skips reporting but is still
    // logged and converted below.
    if (transformed is ProgramStreamMetadata) {
        transformed.copyCode?.let { copyCode ->
            sendCopyCodeToAdTracker(
                copyCode = copyCode,
                authenticator = authenticator,
                apiRepository = apiRepository,
            )
        }
    } else if (transformed is CommercialStreamMetadata) {
        transformed.copyCode?.let { copyCode ->
            sendCopyCodeToAdTracker(
                copyCode = copyCode,
                authenticator = authenticator,
                apiRepository = apiRepository,
            )
        }
    }


    return if (transformed != null) {
        // Logging runs before conversion, so every parsed segment is logged even if its type later
        // maps to no MediaItem.
        logMetadata(transformed)
        return convertStreamMetadataToMetadata(
            streamMetadata = transformed,
            mediaItem = mediaItem,
            stationName = stationName,
            jsonString = jsonString,
            isAutomotive = isAutomotive,
        )
    } else null
}

/**
 * Scans the metadata entries in order and decides on the first IcyInfo whose url field is
 * non-null; that field is treated as a JSON object whose "type" selects the Gson target class. The
 * result from that entry is returned even when it parses to null, so later entries are never
 * examined. Entries of other kinds and IcyInfo entries with a null url are skipped, and an empty
 * Metadata yields null.
 */
fun transformMetaDataToStreamMetadata(metadata: Metadata): StreamMetadata? {
    val gson = Gson()

    for (i in 0 until metadata.length()) {
        // Logs every entry, including non-ICY ones, before any filtering.
        Timber.i("IcyMetadataTest: " + metadata[i])

        val format = metadata[i]
        if (format is IcyInfo) {
            val url = format.url ?: continue
            val type = findTypeOfMetadata(url)
            // Unknown or missing types map to NONE and give null without trying Gson at all.
            val icyMetadata: StreamMetadata? = when (type) {
                IcyMetadataType.PROGRAM -> {
                    val program: ProgramStreamMetadata? =
                        try {
                            gson.fromJson(url, ProgramStreamMetadata::class.java)
                        } catch (exception: Exception) {
                            null
                        }
                    // The id field is filled from metaContentId; the safe call leaves a failed
                    // parse as null.
                    program?.id = program.metaContentId
                    program
                }

                IcyMetadataType.COMMERCIAL -> {
                    val commercial: CommercialStreamMetadata? =
                        try {
                            gson.fromJson(url, CommercialStreamMetadata::class.java)
                        } catch (exception: Exception) {
                            null
                        }
                    commercial?.id = commercial.metaContentId
                    commercial
                }

                IcyMetadataType.MUSIC -> {
                    val music: MusicStreamMetadata? =
                        try {
                            gson.fromJson(url, MusicStreamMetadata::class.java)
                        } catch (exception: Exception) {
                            null
                        }

                    // subtitle is overwritten with artist, whatever the JSON held for it, so code
                    // that reads subtitle sees the artist for music segments.
                    music?.subtitle = music.artist
                    music?.id = music.metaContentId
                    music
                }

                IcyMetadataType.NEWS -> {
                    val news: NewsStreamMetadata? =
                        try {
                            gson.fromJson(url, NewsStreamMetadata::class.java)
                        } catch (exception: Exception) {
                            null
                        }

                    news?.id = news.metaContentId
                    news
                }

                IcyMetadataType.NONE -> null
            }
            // Returns on the first IcyInfo with a url, whatever the outcome of parsing.
            return icyMetadata as? StreamMetadata
        }
    }
    return null
}

/**
 * Reads only the "type" key of the payload and matches it case-sensitively against four lowercase
 * names. Example: {"type":"news",...} gives NEWS, while {"type":"News"} or a payload with no type
 * key gives NONE. Text that is not a JSON object makes JSONObject throw, which also ends in NONE.
 */
private fun findTypeOfMetadata(
    metadataUrl: String,
): IcyMetadataType {
    return try {
        val jsonObject = JSONObject(metadataUrl)
        when (jsonObject.getString("type")) {
            "program" -> IcyMetadataType.PROGRAM
            "news" -> IcyMetadataType.NEWS
            "music" -> IcyMetadataType.MUSIC
            "commercial" -> IcyMetadataType.COMMERCIAL
            else -> IcyMetadataType.NONE
        }
    } catch (exception: Exception) {
        IcyMetadataType.NONE
    }
}

/**
 * Rebuilds mediaItem with metadata chosen by segment type, keeping its media id, URI and mime
 * type. The whole MediaMetadata is replaced, so fields not set here, such as earlier station
 * artwork from setRadioStreamMetadata, are dropped. Every branch sets station name, radio station
 * media type and extras holding jsonString, metaContentId and type; music also adds musicId. Any
 * StreamMetadata subtype other than the four handled returns null.
 */
fun convertStreamMetadataToMetadata(
    streamMetadata: StreamMetadata,
    mediaItem: MediaItem,
    stationName: String,
    jsonString: String,
    isAutomotive: Boolean,
): MediaItem? {
    when (streamMetadata) {
        is MusicStreamMetadata -> {
            // Music shows the artist both as artist and as subtitle, with the song title as title.
            return mediaItem.buildUpon()
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setArtist(streamMetadata.artist)
                        .setTitle(streamMetadata.title)
                        .setSubtitle(streamMetadata.artist)
                        .setArtworkUri(
                            refactorImageUrl(
                                image = streamMetadata.imageUrl,
                                isAutomotive = isAutomotive,
                            )
                        )
                        .setStation(stationName)
                        .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                        .setExtras(
                            bundleOf(
                                "com.veldalio.radio.app.services.source.JSON_STRING" to jsonString,
                                "com.veldalio.radio.app.services.source.METACONTENT_ID" to streamMetadata.metaContentId,
                                "com.veldalio.radio.app.services.source.MUSIC_ID" to streamMetadata.musicId,
                                "com.veldalio.radio.app.services.source.TYPE" to streamMetadata.type
                            )
                        )
                        .build()
                )
                .build()
        }
        is ProgramStreamMetadata -> {
            // Program text falls back from subtitle to subTitle to an empty string, and the same
            // value fills both artist and subtitle.
            return mediaItem.buildUpon()
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setArtist(streamMetadata.subtitle ?: streamMetadata.subTitle ?: "")
                        .setSubtitle(streamMetadata.subtitle ?: streamMetadata.subTitle ?: "")
                        .setTitle(streamMetadata.title)
                        .setArtworkUri(
                            refactorImageUrl(
                                image = streamMetadata.imageUrl,
                                isAutomotive = isAutomotive,
                            )
                        )
                        .setStation(stationName)
                        .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                        .setExtras(
                            bundleOf(
                                "com.veldalio.radio.app.services.source.JSON_STRING" to jsonString,
                                "com.veldalio.radio.app.services.source.METACONTENT_ID" to streamMetadata.metaContentId,
                                "com.veldalio.radio.app.services.source.TYPE" to streamMetadata.type
                            )
                        )
                        .build()
                )
                .build()
        }
        is NewsStreamMetadata -> {
            // News uses the same subtitle, subTitle, empty-string fallback as programs.
            return mediaItem.buildUpon()
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setSubtitle(streamMetadata.subtitle ?: streamMetadata.subTitle ?: "")
                        .setArtist(streamMetadata.subtitle ?: streamMetadata.subTitle ?: "")
                        .setTitle(streamMetadata.title)
                        .setArtworkUri(
                            refactorImageUrl(
                                image = streamMetadata.imageUrl,
                                isAutomotive = isAutomotive,
                            )
                        )
                        .setStation(stationName)
                        .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                        .setExtras(
                            bundleOf(
                                "com.veldalio.radio.app.services.source.JSON_STRING" to jsonString,
                                "com.veldalio.radio.app.services.source.METACONTENT_ID" to streamMetadata.metaContentId,
                                "com.veldalio.radio.app.services.source.TYPE" to streamMetadata.type
                            )
                        )
                        .build()
                )
                .build()
        }
        is CommercialStreamMetadata -> {
            // Commercials set only title and artwork, so artist and subtitle are empty while the
            // segment plays.
            return mediaItem.buildUpon()
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(streamMetadata.title)
                        .setArtworkUri(
                            refactorImageUrl(
                                image = streamMetadata.imageUrl,
                                isAutomotive = isAutomotive,
                            )
                        )
                        .setStation(stationName)
                        .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                        .setExtras(
                            bundleOf(
                                "com.veldalio.radio.app.services.source.JSON_STRING" to jsonString,
                                "com.veldalio.radio.app.services.source.METACONTENT_ID" to streamMetadata.metaContentId,
                                "com.veldalio.radio.app.services.source.TYPE" to streamMetadata.type
                            )
                        )
                        .build()

                )
                .build()
        }
        else -> return null
    }
}

/**
 * Builds metadata for non-radio items, and both branches force the AUDIO_MPEG mime type. Episodes
 * are marked playable, not browsable and podcast episode type, and they get the formatted publish
 * date appended after " - " when convertPublishedDateToRightFormat returns a value. Example:
 * subtitle "Show" and a formatted date D give "Show - D", and a null date leaves "Show". Every
 * other unwired type is tagged as news, with no playable or browsable flags.
 */
fun setWiredStreamMetadata(
    unWiredPlayableMetadata: UnWiredPlayableMetadata,
    mediaItem: MediaItem,
    isAutomotive: Boolean,
): MediaItem {
    return if (unWiredPlayableMetadata is EpisodePlayableMetadata) {
        val date = convertPublishedDateToRightFormat(unWiredPlayableMetadata.publishedDate)
        mediaItem.buildUpon()
            .setMimeType(MimeTypes.AUDIO_MPEG)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(unWiredPlayableMetadata.title)
                    .setSubtitle(
                        if (date != null) {
                            "${unWiredPlayableMetadata.subtitle} - ${date}"
                        } else unWiredPlayableMetadata.subtitle
                    )
                    .setArtworkUri(
                        refactorImageUrl(
                            image = unWiredPlayableMetadata.image,
                            isAutomotive = isAutomotive,
                        )
                    )
                    .setIsBrowsable(false)
                    .setIsPlayable(true)
                    .setMediaType(MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE)
                    .build()
            )
            .build()
    } else {
        mediaItem.buildUpon()
            .setMimeType(MimeTypes.AUDIO_MPEG)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(unWiredPlayableMetadata.title)
                    .setSubtitle(unWiredPlayableMetadata.subtitle)
                    .setArtworkUri(
                        refactorImageUrl(
                            image = unWiredPlayableMetadata.image,
                            isAutomotive = isAutomotive,
                        )
                    )
                    .setMediaType(MediaMetadata.MEDIA_TYPE_NEWS)
                    .build()
            )
            .build()
    }
}

/**
 * Radio station metadata from a RadioPlayableMetadata. The name serves as both title and station,
 * and iconSquare is the artwork. The item's JSON goes into extras under the same JSON_STRING key
 * the ICY path uses.
 */
fun setRadioStreamMetadata(
    radioPlayableMetadata: RadioPlayableMetadata,
    mediaItem: MediaItem,
    isAutomotive: Boolean = false,
): MediaItem {
    return mediaItem.buildUpon()
        .setMimeType(MimeTypes.AUDIO_MPEG)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(radioPlayableMetadata.name)
                .setArtworkUri(
                    refactorImageUrl(
                        image = radioPlayableMetadata.iconSquare,
                        isAutomotive = isAutomotive,
                    )
                )
                .setIsPlayable(true)
                .setIsBrowsable(false)
                .setStation(radioPlayableMetadata.name)
                .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                .setExtras(bundleOf("com.veldalio.radio.app.services.source.JSON_STRING" to radioPlayableMetadata.jsonString))
                .build()
        )
        .build()
}

/**
 * Same layout as the overload above, built from a RadioChannelItem. Artwork comes from its
 * LOGO_SECONDARY_SQUARE image, and the JSON extra is the channel serialized by Gson, or an empty
 * string if serialization throws.
 */
fun setRadioStreamMetadata(
    channel: RadioChannelItem,
    mediaItem: MediaItem,
    isAutomotive: Boolean = false,
): MediaItem {
    return mediaItem.buildUpon()
        .setMimeType(MimeTypes.AUDIO_MPEG)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(channel.name)
                .setArtworkUri(
                    refactorImageUrl(
                        image = channel.getImageUrl(RadioChannelImageType.LOGO_SECONDARY_SQUARE),
                        isAutomotive = isAutomotive,
                    )
                )
                .setIsPlayable(true)
                .setIsBrowsable(false)
                .setStation(channel.name)
                .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                .setExtras(
                    bundleOf(
                        "com.veldalio.radio.app.services.source.JSON_STRING" to try {
                            Gson().toJson(channel)
                        } catch (e: Exception) {
                            ""
                        }
                    )
                )
                .build()
        )
        .build()
}

/**
 * Entry point for starting playback. It first resolves the URI through buildStreamWithParams,
 * which also records it in storage, then adds display metadata by type. A PlayableMetadata that is
 * neither radio nor unwired gets null here, even though its URL has already been built and saved.
 */
suspend fun buildStreamUrl(
    playableMetadata: PlayableMetadata,
    appRepository: AppRepository,
    storage: PersistentStorageRecent,
    adRepository: AdRepository,
    firebaseRepository: FirebaseRepository,
    oneTrustRepository: OneTrustRepository,
    prefs: DataStore<Preferences>,
    context: Context,
    authenticator: FirebaseAuthenticator,
    isAutomotive: Boolean,
): MediaItem? {
    val mediaItem = buildStreamWithParams(
        playableMetadata = playableMetadata,
        storage = storage,
        appRepository = appRepository,
        adRepository = adRepository,
        firebaseRepository = firebaseRepository,
        oneTrustRepository = oneTrustRepository,
        prefs = prefs,
        context = context,
        authenticator = authenticator,
        isAutomotive = isAutomotive,
    )
    return when (playableMetadata) {
        is RadioPlayableMetadata -> {
            setRadioStreamMetadata(
                radioPlayableMetadata = playableMetadata,
                mediaItem = mediaItem,
                isAutomotive = isAutomotive,
            )
        }
        is UnWiredPlayableMetadata -> {
            setWiredStreamMetadata(
                unWiredPlayableMetadata = playableMetadata,
                mediaItem = mediaItem,
                isAutomotive = isAutomotive,
            )
        }
        else -> null
    }
}

/**
 * Chooses the playback URI in three tiers. A downloaded episode with a non-blank file path wins
 * outright. Otherwise the raw stream is used unless the item qualifies for query parameters, in
 * which case startBuildingStreamParams builds them. Each branch saves the chosen URL to storage
 * before returning.
 */
private suspend fun buildStreamWithParams(
    playableMetadata: PlayableMetadata,
    appRepository: AppRepository,
    storage: PersistentStorageRecent,
    adRepository: AdRepository,
    firebaseRepository: FirebaseRepository,
    oneTrustRepository: OneTrustRepository,
    prefs: DataStore<Preferences>,
    context: Context,
    authenticator: FirebaseAuthenticator,
    isAutomotive: Boolean,
): MediaItem {
    if (playableMetadata is EpisodePlayableMetadata) {
        val episodeId = playableMetadata.episodeId
        // A downloaded episode with a null or blank path falls through to the network tiers below.
        if (appRepository.checkIfEpisodeDownloaded(episodeId)) {
            val filePath = appRepository.getEpisodeFilePath(episodeId)
            if (filePath.isNullOrBlank().not()) {
                storage.saveCurrentBuiltStreamUrl(filePath!!)
                return MediaItem.Builder()
                    .setMediaId(playableMetadata.mediaId)
                    .setUri(filePath)
                    .setMimeType(MimeTypes.AUDIO_MPEG)
                    .build()
            }
        }
    }

    // All three lookups run before the decision below, including for items that end up on the raw
    // stream.
    val adData = adRepository.getAdId()
    val profile = firebaseRepository.getUserProfileOnce()
    val audiences = firebaseRepository.getSubscribedAudience()
    // A null profile always means the raw stream. With a profile, radio items always get
    // parameters, and an episode gets them only when enrichedAdMetadata is true. An episode with
    // that flag false, and every other non-radio type, uses the raw stream.
    return if (profile == null || (playableMetadata !is RadioPlayableMetadata && (playableMetadata is EpisodePlayableMetadata && playableMetadata.enrichedAdMetadata) == false)) {
        Timber.i("letsEEEPLAY: $playableMetadata")
        storage.saveCurrentBuiltStreamUrl(playableMetadata.stream)
        MediaItem
            .Builder()
            .setMediaId(playableMetadata.mediaId)
            .setUri(playableMetadata.stream)
            .setMimeType(MimeTypes.AUDIO_MPEG)
            .build()
    } else {
        // Null audiences are passed on as an empty list.
        startBuildingStreamParams(
            metadata = playableMetadata,
            prefs = prefs,
            oneTrustRepository = oneTrustRepository,
            profile = profile,
            audiences = audiences ?: emptyList(),
            applicationContext = context,
            id = adData.id,
            isLimitedAdTracking = adData.isLimitedAdTracking,
            authenticator = authenticator,
            isAutomotive = isAutomotive,
            appRepository = appRepository,
            storage = storage,
        )
    }
}

/**
 * Builds the parametrized stream item. When produceStreamUrlWithQueryParams returns null, playback
 * falls back to the raw stream URL, and that is the URL saved. Otherwise the new URL is used,
 * except that a downloaded episode with a non-blank file path is switched to its local file.
 */
private suspend fun startBuildingStreamParams(
    metadata: PlayableMetadata,
    prefs: DataStore<Preferences>,
    oneTrustRepository: OneTrustRepository,
    profile: Profile,
    audiences: List<String>,
    applicationContext: Context,
    id: String,
    isLimitedAdTracking: Boolean?,
    authenticator: FirebaseAuthenticator,
    isAutomotive: Boolean,
    appRepository: AppRepository,
    storage: PersistentStorageRecent,
): MediaItem {
    val newUrl = produceStreamUrlWithQueryParams(
        url = metadata.stream,
        store = prefs,
        oneTrustRepository = oneTrustRepository,
        profile = profile,
        audiences = audiences,
        context = applicationContext,
        adId = id,
        isLimitedAdTracking = isLimitedAdTracking,
        authenticator = authenticator,
        isAutomotive = isAutomotive,
    )
    return if (newUrl == null) {
        storage.saveCurrentBuiltStreamUrl(metadata.stream)
        MediaItem
            .Builder()
            .setMediaId(metadata.mediaId)
            .setUri(metadata.stream)
            .setMimeType(MimeTypes.AUDIO_MPEG)
            .build()
    } else {
        var mediaItem = MediaItem
            .Builder()
            .setMediaId(metadata.mediaId)
            .setUri(newUrl)
            .setMimeType(MimeTypes.AUDIO_MPEG)
        // Download state is checked again here, so an episode downloaded since the check in
        // buildStreamWithParams still plays from its local file.
        if (metadata is EpisodePlayableMetadata) {
            val episodeId = metadata.episodeId
            if (appRepository.checkIfEpisodeDownloaded(episodeId)) {
                val filePath = appRepository.getEpisodeFilePath(episodeId)
                if (!filePath.isNullOrBlank()) mediaItem = MediaItem
                    .Builder()
                    .setMediaId(metadata.mediaId)
                    .setUri(filePath)
                    .setMimeType(MimeTypes.AUDIO_MPEG)
            }
        }

        storage.saveCurrentBuiltStreamUrl(newUrl.toString())
        mediaItem.build()
    }
}

/**
 * Wraps a finished MediaItem in a progressive media source. The user agent comes from
 * Util.getUserAgent with the app name, spaces turned to underscores; for example "Radio App"
 * becomes "Radio_App", followed by the version and platform details that method adds.
 */
fun buildMediaSourceWithUserAgent(
    mediaItem: MediaItem,
    context: Context,
    appSettingsData: AppSettingsData,
): MediaSource {
    // Define an HTTP data source factory with the correct user agent
    val httpDataSourceFactory =
        DefaultHttpDataSource.Factory()
            .setUserAgent(
                Util.getUserAgent(
                    context,
                    appSettingsData.appName.replace(" ", "_")
                )
            )

    // If you need to support local files, etc., wrap the HTTP factory in a DefaultDataSource.Factory.
    val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)
    // The argument is the minimum loadable retry count, so a failing load is retried at least 10
    // times before the error can be treated as fatal by the player.
    val loadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy(10)

    // Create the MediaSource
    val mediaSource =
        ProgressiveMediaSource.Factory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
            .createMediaSource(mediaItem)

    // Return the MediaSource to be used with ExoPlayer
    return mediaSource
}

/**
 * Normalizes an artwork URL: any existing query string is cut off at the first "?" and parameters
 * is appended, so an earlier query never survives. Example: "logo.png?w=100" becomes
 * "logo.png?h=400&ar=1x1", and "logo.png" gets the same suffix. A null image returns null. On
 * automotive the parsed Uri is passed through AlbumArtContentProvider.mapUri instead of being
 * returned directly.
 */
fun refactorImageUrl(
    image: String?,
    isAutomotive: Boolean = false,
    parameters: String = "?h=400&ar=1x1",
): Uri? {
    // Refine the image URL
    return image
        ?.let {
            when {
                // Only the first "?" matters; everything after it, including any fragment, is
                // discarded.
                image.contains("?") -> {
                    val modifiedUrl =
                        image.substring(0, image.indexOf("?"))
                    if (!isAutomotive) Uri.parse("$modifiedUrl$parameters") else AlbumArtContentProvider.mapUri(
                        Uri.parse(
                            "$modifiedUrl$parameters"
                        )
                    )

                }

                else -> {
                    // With no query present, parameters is appended as is, so it must begin with
                    // "?" for the result to carry a well-formed query.
                    if (!isAutomotive) Uri.parse("$image$parameters") else AlbumArtContentProvider.mapUri(
                        Uri.parse(
                            "$image$parameters"
                        )
                    )
                }
            }
        }
}
