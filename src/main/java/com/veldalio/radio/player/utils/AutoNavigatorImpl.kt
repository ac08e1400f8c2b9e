/*
 * Builds the Media3 browse tree from local storage, the Firebase repository's favourites and
 * progress, and the network API. flow is the single entry point: it matches a parent ID to a menu
 * builder. IDs it doesn't know go to checkElse, which parses the podcast- and podcastCategories-
 * prefixes that the menus put on their own items. Browsable nodes lead to further flow calls,
 * while leaves carry radio- and episode- IDs that getItem later turns into playable items through
 * PlayableSource. The follows, finish-listening and newest-episodes menus share a one-minute
 * throttle on refreshing episode progress.
 */
package com.veldalio.radio.player.utils

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.core.net.toUri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.playable_metadata.ClipPlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.EpisodePlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.player.AutoMediaNavigator
import com.veldalio.radio.player.R
import com.veldalio.radio.player.model.EpisodePlayed
import com.veldalio.radio.player.sortByTimeStamp
import com.veldalio.radio.player.source.PlayableSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.guava.future
import kotlinx.coroutines.withContext
import okhttp3.internal.immutableListOf
import timber.log.Timber


/**
 * Only the root ID is visible outside this file; flow and the menu builders match and assign the
 * same values as string literals, so a change must be made in both places.
 */
const val ROOT_MEDIA_ROOT_ID = "media_root_id"
private const val RADIO_MEDIA_ROOT_ID = "media_radio_id"
private const val PODCAST_MEDIA_ROOT_ID = "media_podcast_id"
private const val PODCAST_MEDIA_ROOT_FOLLOW_ID = "media_podcast_follow_id"
private const val PODCAST_MEDIA_ROOT_KEEP_LISTENING_ID = "media_podcast_keep_listening_id"
private const val PODCAST_MEDIA_ROOT_NEWEST_EPISODES = "media_newest_episodes"
private const val PODCAST_MEDIA_ROOT_ALL_EPISODES = "media_all_episodes"
private const val PODCAST_MEDIA_ROOT_DOWNLOADS_ID = "media_downloads_id"


/**
 * isAutomotive changes the podcast menu layout and is passed to every refactorImageUrl call that
 * shapes artwork URLs.
 */
class AutoNavigatorImpl(context: Context,
                        private val appRepository: AppRepository,
                        internal val apiRepository: ApiRepository,
                        private val firebaseRepository: FirebaseRepository,
                        private val source: PlayableSource,
                        private val isAutomotive: Boolean
) : AutoNavigator {

    /**
     * Menu icons are turned into URIs once, at construction, through convertResourceToUri, so the
     * context is used only during construction.
     */
    private val radioIcon = AutoMediaNavigator.convertResourceToUri(R.drawable.ic_radio_white, context)
    private val podcastIcon = AutoMediaNavigator.convertResourceToUri(R.drawable.ic_podcasts_white, context)
    private val favoriteIcon = AutoMediaNavigator.convertResourceToUri(R.drawable.ic_not_favorite_white, context)
    private val bulletListIcon = AutoMediaNavigator.convertResourceToUri(R.drawable.ic_keep_listening_bullet_list, context)
    private val bookIcon = AutoMediaNavigator.convertResourceToUri(R.drawable.ic_baseline_menu_book_24, context)
    private val downloadIcon = AutoMediaNavigator.convertResourceToUri(R.drawable.ic_podcast_download, context)
    private val clockIcon = AutoMediaNavigator.convertResourceToUri(R.drawable.ic_clock, context)

    /**
     * Time in milliseconds when the last progress refresh started; 0 means no refresh yet.
     */
    private var refreshAutomotiveCache: Long = 0


    /**
     * Menu titles are read from resources once at construction; the newest-episodes title below is
     * a fixed literal instead.
     */
    private val podcastFollowString = context.getString(R.string.follows_podcast)
    private val finishListeningString = context.getString(R.string.finish_listening)
    private val allString = context.getString(R.string.all)
    private val downloadString = context.getString(R.string.download)
    private val newestEpisodesString = "Nyeste episoder"

    /**
     * Refreshes the user's podcast episode times through firebaseRepository at most once per
     * minute for each instance.
     */
    private suspend fun automotiveCacheRefresh() {
        // Skips when the last refresh started under 60 s ago: refreshed at 100000 ms, a call at
        // 150000 ms gives 160000 >= 150000 and returns. A zero timestamp always lets the call
        // through.
        if (refreshAutomotiveCache != 0L && refreshAutomotiveCache + 60_000 >= System.currentTimeMillis()) return
        // The time is stamped before the refresh runs, so a refresh that throws still holds off
        // the next attempt for a minute.
        refreshAutomotiveCache = System.currentTimeMillis()

        firebaseRepository.refreshUserPodcastEpisodeTime()
    }



    /**
     * Turns a map of episode ID to saved progress into EpisodePlayed entries with a single API
     * call, run on the IO dispatcher.
     */
    private suspend fun fetchEpisodesFromIds(mapWithPodcastProgress: Map<Int, PodcastProgress?>) : List<EpisodePlayed> = withContext(Dispatchers.IO) {
        val listEpisode = arrayListOf<EpisodePlayed>()

        // All IDs go in one comma-separated string, e.g. keys 12 and 34 give "12,34".
        val resultString = mapWithPodcastProgress.keys.joinToString(",")
        val resultAccumulator = apiRepository.getEpisodesFromIds(resultString)

        // A failed request leaves the list empty rather than throwing, so callers simply show no
        // entries.
        if (resultAccumulator is ResultWrapper.Success) {
            for (episodeRemote in resultAccumulator.value) {
                // An episode whose ID maps to null progress, or is absent from the map, is
                // dropped, so only episodes with a known position are kept.
                val progress = mapWithPodcastProgress[episodeRemote.id]
                progress?.let { EpisodePlayed(episodeRemote, it) }?.let { listEpisode.add(it) }
            }
        }

        // The list is ordered by sortByTimeStamp before it is returned; getFinishListening
        // reverses this order.
        sortByTimeStamp(listEpisode)
    }

    /**
     * Runs the chosen builder in a new coroutine scope on the IO dispatcher and hands the result
     * to Media3 as a Guava future.
     */
    override fun flow(session: MediaLibraryService.MediaLibrarySession, browser: MediaSession.ControllerInfo, parentId: String, page: Int, pageSize: Int, params: MediaLibraryService.LibraryParams?): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> = CoroutineScope(Dispatchers.IO).future {
        // These literals equal the ID constants and the IDs that getRoot and getPodcastMenu
        // assign. Every other ID, including the generated podcast- and podcastCategories- ones,
        // goes to checkElse.
        return@future when (parentId) {
            "media_root_id" -> getRoot()
            "media_radio_id" -> getRadioMenu()
            "media_podcast_id" -> getPodcastMenu()
            "media_podcast_follow_id" -> getFollowPodcast()
            "media_podcast_keep_listening_id" -> getFinishListening()
            "media_downloads_id" -> getDownloadEpisode()
            "media_newest_episodes" -> getNewestEpisodes()
            else -> checkElse(parentId)
        }
    }

    /**
     * Returns the fixed two-node top level: the radio and podcast nodes. Both are browsable and
     * not playable, so a client's next flow call reaches getRadioMenu or getPodcastMenu.
     */
    override fun getRoot(): LibraryResult<ImmutableList<MediaItem>> {
        val mediaItems = immutableListOf(
            MediaItem.Builder()
                .setMediaId("media_radio_id")
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle("Radio")
                        .setArtworkUri(radioIcon)
                        .setIsPlayable(false)
                        .setIsBrowsable(true)
                        .build()
                )
                .build(),
            MediaItem.Builder()
                .setMediaId("media_podcast_id")
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle("Podkast")
                        .setArtworkUri(podcastIcon)
                        .setIsPlayable(false)
                        .setIsBrowsable(true)
                        .build()
                )
                .build(),
        )

        // Like every builder here, this answers with empty LibraryParams rather than echoing the
        // request's params.
        return LibraryResult.ofItemList(
            mediaItems, MediaLibraryService.LibraryParams.Builder().build()
        )
    }

    /**
     * Lists every channel from the local repository as a playable leaf; an empty channel table
     * yields an empty list.
     */
    override suspend fun getRadioMenu(): LibraryResult<ImmutableList<MediaItem>> {
        val channels = appRepository.getChannelsOnce()
        val mediaItems = channels.map {
            // The radio- ID is what getItem hands to PlayableSource and what
            // CustomMediaNotificationProvider looks for when it chooses skip buttons.
            MediaItem.Builder()
                .setMediaId("radio-${it.id}")
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(it.name.toString())
                        .setArtworkUri(refactorImageUrl(it.getImageUrl(RadioChannelImageType.LOGO_SECONDARY_SQUARE), isAutomotive, "?h=200"))
                        .setIsPlayable(true)
                        .setIsBrowsable(false)
                        .build()
                )
                .build()
        }

        return LibraryResult.ofItemList(
            mediaItems, MediaLibraryService.LibraryParams.Builder().build()
        )
    }

    /**
     * Builds the podcast level: fixed shortcut entries first, then one browsable entry for each
     * category fetched from the API.
     */
    override suspend fun getPodcastMenu(): LibraryResult<ImmutableList<MediaItem>> {

        // Categories are collected separately so they can be appended after the shortcuts,
        // whichever layout isAutomotive selects.
        val podcastCategoriesItems : MutableList<MediaItem> = arrayListOf()

        // The follows entry; the same generateMenuPodcastExtras extras also go on every category
        // entry.
        val itemPodcastFollow = MediaItem.Builder()
            .setMediaId("media_podcast_follow_id")
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(podcastFollowString)
                    .setArtworkUri(favoriteIcon)
                    .setIsPlayable(false)
                    .setIsBrowsable(true)
                    .setExtras(AutoMediaNavigator.generateMenuPodcastExtras())
                    .build()
            )
            .build()

        val itemPodcastKeep = MediaItem.Builder()
            .setMediaId("media_podcast_keep_listening_id")
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(finishListeningString)
                    .setArtworkUri(bulletListIcon)
                    .setIsPlayable(false)
                    .setIsBrowsable(true)
                    .build()
            )
            .build()

        // On automotive this builds an all-episodes entry and on other clients a downloads entry.
        // Only the non-automotive list below includes it, so automotive clients show neither.
        val itemPodcastAll = if (isAutomotive) {
            MediaItem.Builder()
                .setMediaId("media_all_episodes")
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(allString)
                        .setArtworkUri(bookIcon)
                        .setIsPlayable(false)
                        .setIsBrowsable(true)
                        .build()
                )
                .build()
        } else {
            MediaItem.Builder().setMediaId("media_downloads_id")
                .setMediaMetadata(MediaMetadata.Builder()
                    .setTitle(downloadString)
                    .setArtworkUri(downloadIcon)
                    .setIsPlayable(false)
                    .setIsBrowsable(true)
                    .build()
                )
                .build()

        }

        val newestEpisodes = MediaItem.Builder()
            .setMediaId("media_newest_episodes")
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(newestEpisodesString)
                    .setArtworkUri(clockIcon)
                    .setIsPlayable(false)
                    .setIsBrowsable(true)
                    .build()
            )
            .build()

        // If the category request fails, the menu still returns the shortcut entries on their own.
        val podcastCategories = apiRepository.getPodcasts()
        if (podcastCategories is ResultWrapper.Success) {
            for (category in podcastCategories.value) {
                Timber.i("KATEGORI: $category")
                // The category endpoint travels in the ID, e.g. endpoint abc gives
                // podcastCategories-abc, which checkElse strips back to abc for
                // getPodcastCategory.
                val mediaItem = MediaItem.Builder()
                    .setMediaId("podcastCategories-${category.endpoint}")
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                        .setTitle(category.title)
                        .setArtworkUri(
                            if (category.iconImageUrl != null) {
                                // A category without an icon URL gets Uri.EMPTY as its artwork.
                                refactorImageUrl(category.iconImageUrl, isAutomotive)

                            } else Uri.EMPTY
                        )
                        .setIsBrowsable(true)
                        .setIsPlayable(false)
                        .setExtras(AutoMediaNavigator.generateMenuPodcastExtras())
                        .build()
                    )
                    .build()
                podcastCategoriesItems.add(mediaItem)
            }
        }

        val listMediaItems: MutableList<MediaItem> = if(isAutomotive) { // automotive leaves out the all/downloads entry
            mutableListOf(itemPodcastFollow, itemPodcastKeep, newestEpisodes)
        }  else {
            mutableListOf(itemPodcastFollow, itemPodcastKeep, itemPodcastAll, newestEpisodes)
        }
        // Resulting order on a non-automotive client: follows, finish listening, downloads, newest
        // episodes, then the categories in API order.
        listMediaItems.addAll(podcastCategoriesItems)

        return LibraryResult.ofItemList(
            listMediaItems, MediaLibraryService.LibraryParams.Builder().build()
        )
    }

    /**
     * Lists the user's favourite podcasts as browsable podcast- nodes, looked up by their IDs in
     * one API call.
     */
    override suspend fun getFollowPodcast() : LibraryResult<ImmutableList<MediaItem>>{
        // Throttled progress refresh, shared with getFinishListening and getNewestEpisodes.
        automotiveCacheRefresh()
        val listPodcast : MutableList<MediaItem> = arrayListOf()

        val podcastArrayString = firebaseRepository.getFavoritePodcastOnce()

        // No favourites list, or a failed lookup, gives an empty result.
        if (podcastArrayString != null) {
            val podcastArrayString2 = podcastArrayString.joinToString(",")
            val podcastResult = apiRepository.getPodcastsFromIds(podcastArrayString2)
            if (podcastResult is ResultWrapper.Success) {
                // Orders podcasts by their position in the favourites list, then reverses, so the
                // last favourite comes first: favourites 7, 3, 9 give 9, 3, 7. An ID missing from
                // the list has index -1, sorts first and so ends up last.
                val podcastsOrdered = podcastResult.value.sortedBy { podcastArrayString.indexOf(it.id.toString()) }.asReversed()
                for (podcast in podcastsOrdered) {
                    // Both branches call refactorImageUrl the same way; only automotive swaps a
                    // null result for Uri.EMPTY.
                    val uriPodcastImage = if (isAutomotive) refactorImageUrl(podcast.imageUrl, isAutomotive, "?h=400") ?: Uri.EMPTY else refactorImageUrl(podcast.imageUrl, isAutomotive, "?h=400")
                    // The podcast- ID makes checkElse route a browse of this node to
                    // getEpisodesFromPodcastId.
                    val item = MediaItem.Builder().setMediaId("podcast-${podcast.id}")
                        .setMediaMetadata(MediaMetadata.Builder()
                            .setTitle(podcast.title)
                            .setSubtitle(podcast.author)
                            .setArtworkUri(uriPodcastImage)
                            .setIsPlayable(false)
                            .setIsBrowsable(true)
                            .build()
                        )
                        .build()
                    listPodcast.add(item)
                    }
                }
            }
        return LibraryResult.ofItemList(
            listPodcast, MediaLibraryService.LibraryParams.Builder().build()
        )
    }

    /**
     * Lists the episodes the user has saved progress for, as playable leaves with their stream URI
     * set.
     */
    override suspend fun getFinishListening(): LibraryResult<ImmutableList<MediaItem>>{
        val listEpisodes : MutableList<MediaItem> = arrayListOf()
        // The throttled refresh runs before the saved progress map is read.
        automotiveCacheRefresh()

        val mapWithPodcastProgress = firebaseRepository.getUserPodcastEpisodesTime()

        // A null progress map gives an empty list.
        if (mapWithPodcastProgress != null) {
            val episodes = fetchEpisodesFromIds(mapWithPodcastProgress)
            episodes.forEach {
                val uriEpisodeImage = refactorImageUrl(it.episode.imageUrl, isAutomotive, "?h=200")
                // The subtitle joins the podcast title and the friendly publish date with " - ". A
                // null episode URL leaves the item without a URI.
                val item = MediaItem.Builder().setMediaId("episode-${it.episode.id}")
                    .setUri(it.episode.url?.toUri())
                    .setMediaMetadata(MediaMetadata.Builder()
                        .setTitle(it.episode.title)
                        .setSubtitle(it.episode.podcastTitle + " - " + it.episode.publishedDateFriendly)
                        .setArtworkUri(uriEpisodeImage)
                        .setIsPlayable(true)
                        .setIsBrowsable(false)
                        .build()
                    )
                    .build()
                listEpisodes.add(item)
            }
        }
        // Reverses the order that fetchEpisodesFromIds produced with sortByTimeStamp.
        return LibraryResult.ofItemList(
            listEpisodes.reversed(), MediaLibraryService.LibraryParams.Builder().build()
        )
    }

    /**
     * Lists the episodes held by the local repository as playable leaves. Unlike the other episode
     * lists these make no network call and carry no subtitle; the menu entry leading here appears
     * only on non-automotive clients.
     */
    override suspend fun getDownloadEpisode(): LibraryResult<ImmutableList<MediaItem>>{
        val listEpisodes : MutableList<MediaItem>  = arrayListOf()
        val downloadedEpisodes = appRepository.podcastEpisodesOnce()

        downloadedEpisodes.forEach {
            // Same "?h=200" artwork sizing that the other episode lists pass to refactorImageUrl.
            val uriEpisodeImage = refactorImageUrl(it.imageUrl, isAutomotive, "?h=200")
            val item = MediaItem.Builder().setMediaId("episode-${it.id}")
                .setUri(it.url?.toUri())
                .setMediaMetadata(MediaMetadata.Builder()
                    .setTitle(it.title)
                    .setArtworkUri(uriEpisodeImage)
                    .setIsPlayable(true)
                    .setIsBrowsable(false)
                    .build()
                )
                .build()
            listEpisodes.add(item)
        }
        return LibraryResult.ofItemList(
            listEpisodes, MediaLibraryService.LibraryParams.Builder().build()
        )
    }
    /**
     * Fetches the latest episodes across all favourite podcasts in one request keyed by their
     * comma-joined IDs, e.g. 7, 3 and 9 give "7,3,9". The API's order is kept.
     */
    override suspend fun getNewestEpisodes(): LibraryResult<ImmutableList<MediaItem>> {
        automotiveCacheRefresh()
        val newestEpisodes : MutableList<MediaItem> = arrayListOf()
        val podcastArrayString = firebaseRepository.getFavoritePodcastOnce()
        // Null favourites, or a failed request, yields an empty list.
        if (podcastArrayString != null) {
            val podcastArrayString2 = podcastArrayString.joinToString(",")
            val podcastResult = apiRepository.getLatestEpisodesOfPodcastIds(podcastArrayString2)

            if (podcastResult is ResultWrapper.Success) {
                podcastResult.value.forEach {
                    val uriEpisodeImage = refactorImageUrl(it.imageUrl, isAutomotive, "?h=200")
                    // setUri takes the URL string directly here, while the other episode lists
                    // convert it with toUri.
                    val item = MediaItem.Builder().setMediaId("episode-${it.id}")
                        .setUri(it.url)
                        .setMediaMetadata(
                            MediaMetadata.Builder()
                                .setTitle(it.title)
                                .setSubtitle(it.podcastTitle)
                                .setArtworkUri(uriEpisodeImage)
                                .setIsPlayable(true)
                                .setIsBrowsable(false)
                                .build()
                        )
                        .build()
                    newestEpisodes.add(item)
                }
            }
        }
        return LibraryResult.ofItemList(
            newestEpisodes, MediaLibraryService.LibraryParams.Builder().build()
        )
    }

    /**
     * Routes generated IDs: podcast-<id> to the episode list and podcastCategories-<endpoint> to
     * the category list. Any other ID, or a malformed podcast- ID, gets an empty list.
     */
    override suspend fun checkElse(parentId: String): LibraryResult<ImmutableList<MediaItem>>{
        // The podcast- check ignores case and the category check does not; podcastCategories-
        // never matches podcast- because the character after "podcast" differs.
        if (parentId.startsWith("podcast-", ignoreCase = true)) {
            val list = parentId.split("-")
            // Only an ID with exactly one hyphen passes: podcast-42 splits into two parts and
            // gives 42. An ID with a further hyphen splits into three or more parts and falls
            // through to the empty result.
            if (list.size == 2) {
                return getEpisodesFromPodcastId(list[1])
            }
        } else if (parentId.startsWith("podcastCategories-")) {
            return getPodcastCategory(parentId.removePrefix("podcastCategories-"))
        }

        return LibraryResult.ofItemList(
            listOf(), MediaLibraryService.LibraryParams.Builder().build()
        )
    }

    /**
     * Lists the podcasts of one category endpoint as browsable podcast- nodes, which checkElse
     * later opens with getEpisodesFromPodcastId.
     */
    override suspend fun getPodcastCategory(endpoint: String) : LibraryResult<ImmutableList<MediaItem>>{
        val podcastCategoriesItems : MutableList<MediaItem> = arrayListOf()
        val podcastCategories = apiRepository.getPodcasts(endpoint)

        // A failed request gives an empty list.
        if (podcastCategories is ResultWrapper.Success) {
            Timber.i("podcastResult: ${podcastCategories.value}")

            for (podcast in podcastCategories.value) {
                // A podcast without an image URL gets null artwork, whereas getPodcastMenu uses
                // Uri.EMPTY for a missing category icon.
                val uriPodcastImage = if (podcast.imageUrl != null) {
                    refactorImageUrl(podcast.imageUrl, isAutomotive, "?h=400")
                } else null

                val item = MediaItem.Builder().setMediaId("podcast-${podcast.id}")
                    .setMediaMetadata(MediaMetadata.Builder()
                        .setTitle(podcast.title)
                        .setSubtitle(podcast.author)
                        .setArtworkUri(uriPodcastImage)
                        .setIsPlayable(false)
                        .setIsBrowsable(true)
                        .build()
                    )
                    .build()
                podcastCategoriesItems.add(item)
            }
        }
        return LibraryResult.ofItemList(
            podcastCategoriesItems, MediaLibraryService.LibraryParams.Builder().build()
        )
    }

    /**
     * Needs two requests in order: the podcast by ID to learn its endpoint, then that endpoint for
     * the episodes. A failure at either step, a null endpoint or null items gives an empty list.
     */
    override suspend fun getEpisodesFromPodcastId(podcastId: String): LibraryResult<ImmutableList<MediaItem>> {
        val episodes : MutableList<MediaItem>  = arrayListOf()

        val podcast = apiRepository.getPodcastFromId(podcastId)
        if (podcast is ResultWrapper.Success) {

            val endpoint = podcast.value.endpoint
            if (endpoint != null) {
                // Appends an items=50 query to the endpoint, e.g. endpoint abc becomes
                // "abc?items=50".
                val str = "${endpoint}?items=50"
                val podcastSingle = apiRepository.getSinglePodcast(str)
                if (podcastSingle is ResultWrapper.Success) {
                    podcastSingle.value.items?.forEach {
                        // Episode artwork falls back to the podcast's image when the episode has
                        // none.
                        val uriEpisodeImage = if (it.imageUrl != null) {
                            refactorImageUrl(it.imageUrl, isAutomotive, "?h=200")
                        } else {
                            refactorImageUrl(podcast.value.imageUrl, isAutomotive, "?h=200")
                        }

                        // No URI is set on these leaves; getItem can build the playable form of
                        // the episode- ID through PlayableSource. Every episode here gets the
                        // download-status extra set to 0.
                        val item = MediaItem.Builder().setMediaId("episode-${it.id}")
                            .setMediaMetadata(MediaMetadata.Builder()
                                .setTitle(it.title)
                                .setSubtitle("${podcast.value.title} - ${it.publishedDateFriendly}")
                                .setArtworkUri(uriEpisodeImage)
                                .setExtras(Bundle().apply { putLong("android.media.metadata.DOWNLOAD_STATUS", 0) })
                                .setIsPlayable(true)
                                .setIsBrowsable(false)
                                .build()
                            )
                            .build()
                        episodes.add(item)
                    }
                }
            }
        }

        return LibraryResult.ofItemList(
            episodes, MediaLibraryService.LibraryParams.Builder().build()
        )
    }



    /**
     * Resolves one media ID, such as radio-5 or episode-9, by loading its metadata through
     * PlayableSource. It maps the metadata type to a playable MediaItem with stream URI, artwork
     * and media type, on a fresh IO coroutine scope.
     */
    override fun getItem(mediaId: String): ListenableFuture<LibraryResult<MediaItem>> = CoroutineScope(Dispatchers.IO).future {
        val metadata = source.load(mediaId)
        // Radio uses the station name as both title and station; episodes get
        // MEDIA_TYPE_PODCAST_EPISODE and clips MEDIA_TYPE_NEWS. Any other or null metadata still
        // yields a playable item titled UNKNOWN, carrying the stream when there is one.
        val item = when (metadata) {
            is RadioPlayableMetadata -> MediaItem.Builder().setMediaId(mediaId)
                .setUri(metadata.stream)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(metadata.name)
                        .setStation(metadata.name)
                        .setArtworkUri(metadata.iconSquare.toUri())
                        .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                        .setIsPlayable(true)
                        .setIsBrowsable(false)
                        .build()
                )
                .build()
            is EpisodePlayableMetadata -> MediaItem.Builder().setMediaId(mediaId)
                .setUri(metadata.stream)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(metadata.title)
                        .setSubtitle(metadata.subtitle)
                        .setArtworkUri(metadata.image.toUri())
                        .setMediaType(MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE)
                        .setIsPlayable(true)
                        .setIsBrowsable(false)
                        .build()
                )
                .build()
            is ClipPlayableMetadata -> MediaItem.Builder().setMediaId(mediaId)
                .setUri(metadata.stream)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(metadata.title)
                        .setSubtitle(metadata.subtitle)
                        .setArtworkUri(metadata.image.toUri())
                        .setMediaType(MediaMetadata.MEDIA_TYPE_NEWS)
                        .setIsPlayable(true)
                        .setIsBrowsable(false)
                        .build()
                )
                .build()
            else -> MediaItem.Builder().setMediaId(mediaId)
                .setUri(metadata?.stream ?: "")
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle("UNKNOWN")
                        .setIsPlayable(true)
                        .setIsBrowsable(false)
                        .build()
                ).build()
        }

        // The item is always returned as a success result, the fallback case included.
        return@future LibraryResult.ofItem(item, MediaLibraryService.LibraryParams.Builder().build())
    }

    /**
     * Sends the query to the speech search API and reports only a hit count to the browser through
     * notifySearchResultChanged. The future itself completes with a void result once that
     * notification is made.
     */
    override fun search(session: MediaLibraryService.MediaLibrarySession, browser: MediaSession.ControllerInfo, query: String, params: MediaLibraryService.LibraryParams?) = CoroutineScope(Dispatchers.IO).future {
        when (val response = apiRepository.searchSpeech(query)) {
            is ResultWrapper.Success -> {
                val search = response.value

                // item count: one hit when the speech search found a channel or podcast
                val itemCount = if (search.channelId != null || search.podcastId != null) 1 else 0
                // A successful search reports 0 or 1 items; any other response reports 0.
                session.notifySearchResultChanged(browser, query, itemCount, params)
            }
            else -> session.notifySearchResultChanged(browser, query, 0, params)
        }

        LibraryResult.ofVoid()
    }

}
