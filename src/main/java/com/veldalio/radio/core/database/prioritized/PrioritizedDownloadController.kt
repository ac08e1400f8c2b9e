/*
 * Keeps a local copy of remote settings, images and content lists in a database table, with one
 * row per task type. Each copy is refreshed once it is more than five whole minutes old. start()
 * walks every task in a fixed order. Each task sent through sendPriorityOnTasks is consumed one at
 * a time and handed both to runPriorityTask on the main scope and to queueTask, which reruns the
 * matching fetch. Every fetch needs settings from fetchSettings first, because the settings hold
 * the endpoint and image URLs. Rows carry a status, a timestamp, the task's order and either JSON
 * content or a local image path, and a failed refresh leaves the earlier copy in place.
 */
package com.veldalio.radio.core.database.prioritized

import android.content.Context
import android.util.Log
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.google.gson.Gson
import com.veldalio.radio.core.database.database.ChannelDatabase
import com.veldalio.radio.core.models.classes.AppSettings
import com.veldalio.radio.core.models.classes.Settings
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.model.HomeContentDatabase
import com.veldalio.radio.core.network.model.HomeContentModel
import com.veldalio.radio.core.network.response.ResultWrapper
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.withContext

/**
 * Constructing an instance starts the task consumer at once, so tasks can be sent before start()
 * is called, and the database must already be usable then.
 */
class PrioritizedDownloadController(
    private val apiRepository: ApiRepository,
    private val database: ChannelDatabase,
    val context: Context
) {
    /**
     * Holds up to 100 sent tasks. Once it is full, sendPriorityOnTasks suspends until the consumer
     * takes one, and the consumer only takes the next task after queueTask for the current one
     * returns.
     */
    private val priorityTaskChannel = Channel<PrioritizedTaskType>(100)
    /**
     * Every async fetch in start and queueTask uses this as its parent, so cancelling this one job
     * cancels those fetches. Because it is a SupervisorJob, one failed child does not cancel its
     * siblings.
     */
    var downloadJob: Job = SupervisorJob()
    /**
     * Shared serializer for the JSON stored in each row's file content and read back in
     * fetchSettings.
     */
    val gson = Gson()
    init {
        // Runs every prioritized task as soon as it is sent
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Default) {
            // Each task is handled twice. A separate main-scope coroutine runs runPriorityTask
            // without being awaited, while queueTask is awaited here, so queued fetches run
            // strictly one task after another.
            priorityTaskChannel.consumeEach { taskType ->
                MainScope().launch { runPriorityTask(taskType) }
                queueTask(taskType)
            }
        }
    }

    /**
     * Suspends when the 100-slot buffer is full, so a task is never dropped.
     */
    suspend fun sendPriorityOnTasks(taskType: PrioritizedTaskType){
        Log.i("SendingTask", taskType.name)
        priorityTaskChannel.send(taskType)
    }
    var status = DownloadControllerStatus.IDLE

    /**
     * Runs a sent task at once, ahead of the queue: reads the settings (the saved copy while it is
     * fresh) and fetches what the task stands for. Without settings nothing is fetched. Room does
     * not allow its blocking calls on the main thread, so the work moves to the IO dispatcher.
     */
    private suspend fun runPriorityTask(taskType: PrioritizedTaskType) {
        consumeTaskLog(taskType)
        withContext(Dispatchers.IO) {
            val settings = fetchFeedStatus() ?: return@withContext
            when (taskType) {
                // Settings were read above, so nothing more is needed.
                PrioritizedTaskType.SETTINGS -> {}
                PrioritizedTaskType.SPLASHSCREEN -> settings.splashScreenStatus(this@PrioritizedDownloadController)
                PrioritizedTaskType.HEADER_BACKGROUND -> fetchHeaderImageStatus(settings)
                PrioritizedTaskType.NEUTRAL_LIGHT_BACKGROUND -> fetchNeutralBackgroundImageStatus(settings)
                PrioritizedTaskType.CHANNELS -> downloadChannels(settings)
                PrioritizedTaskType.AD_PREFERENCE -> AdPreferenceTask(this@PrioritizedDownloadController, settings)()
                PrioritizedTaskType.PLAYER_PODCAST_BACKGROUND -> settings.playerPodcastBackgroundStatus(this@PrioritizedDownloadController)
                PrioritizedTaskType.PODCAST_CATEGORIES -> PodcastCategoriesTask(this@PrioritizedDownloadController, settings)()
                PrioritizedTaskType.HOME_CONTENT -> downloadHomeContent(settings)
                PrioritizedTaskType.DISCOVERY_CONTENT -> downloadDiscoveryContent(settings)
            }
        }
    }

    /**
     * Runs the full pass in a fixed order: settings, the four images, then channels, ad
     * preferences, podcast categories, home content and discovery content. Each async is awaited
     * at once, so the steps run one after another and not in parallel. Null settings end the pass
     * before any other step, and an exception rethrown by an await skips every step after it.
     */
    fun start(){
        status = DownloadControllerStatus.STARTING
        CoroutineScope(Dispatchers.Default).launch(){
            val settings = async(downloadJob){ fetchSettings() }.await() ?: return@launch
            // An image whose URL is missing from the settings is skipped without writing a row.
            async(downloadJob) { settings.images?.splashScreenImageUrl?.let { fetchImage(PrioritizedTaskType.SPLASHSCREEN, it) } }.await()
            async(downloadJob) { settings.images?.headerBackgroundImageUrl?.let { fetchImage(PrioritizedTaskType.HEADER_BACKGROUND, it) } }.await()
            async(downloadJob) { settings.images?.neutralLightBackgroundImageUrl?.let { fetchImage(PrioritizedTaskType.NEUTRAL_LIGHT_BACKGROUND, it) } }.await()
            async(downloadJob) { settings.images?.playerPodcastBackgroundImageUrl?.let { fetchImage(PrioritizedTaskType.PLAYER_PODCAST_BACKGROUND, it) } }.await()
            // The fetcher is passed as a callback, and fetchFileContent decides whether it runs
            // and whether old data exists.
            async(downloadJob) { fetchFileContent(PrioritizedTaskType.CHANNELS) { fetchChannelsDataAndPost(settings, it) } }.await()
            async(downloadJob) { fetchFileContent(PrioritizedTaskType.AD_PREFERENCE) { fetchAdPreferenceDataAndPost(settings, it) } }.await()
            async(downloadJob) { fetchFileContent(PrioritizedTaskType.PODCAST_CATEGORIES) { fetchPodcastCategoriesDataAndPost(settings, it) } }.await()
            async(downloadJob) { fetchFileContent(PrioritizedTaskType.HOME_CONTENT) { fetchHomeContent(settings, it) } }.await()
            async(downloadJob) { fetchFileContent(PrioritizedTaskType.DISCOVERY_CONTENT) { fetchDiscoveryContent(settings, it) } }.await()
        }
    }

    /**
     * Reruns only the fetch that matches the sent task, through the same freshness checks as
     * start, so a copy inside the refresh window is not downloaded again. Settings are read first
     * in every case, and null settings skip the task.
     */
    private suspend fun queueTask(prioritizedTaskType: PrioritizedTaskType){
        withContext(Dispatchers.Default) {
            val settings = async(downloadJob) { fetchSettings() }.await() ?: return@withContext
            when (prioritizedTaskType) {
                PrioritizedTaskType.HEADER_BACKGROUND -> {
                    async(downloadJob) { settings.images?.headerBackgroundImageUrl?.let { fetchImage(PrioritizedTaskType.HEADER_BACKGROUND, it) } }.await()
                }

                // Reading the settings above already covers this task.
                PrioritizedTaskType.SETTINGS -> {}
                PrioritizedTaskType.SPLASHSCREEN -> {
                    async(downloadJob) { settings.images?.splashScreenImageUrl?.let { fetchImage(PrioritizedTaskType.SPLASHSCREEN, it) } }.await()
                }

                // Nothing is queued for this image; the handling for it sits in runPriorityTask.
                PrioritizedTaskType.NEUTRAL_LIGHT_BACKGROUND -> {}
                PrioritizedTaskType.CHANNELS -> {
                    async(downloadJob) { fetchFileContent(PrioritizedTaskType.CHANNELS) { fetchChannelsDataAndPost(settings, it) } }.await()
                }

                PrioritizedTaskType.AD_PREFERENCE -> {
                    async(downloadJob) { fetchFileContent(PrioritizedTaskType.AD_PREFERENCE) { fetchAdPreferenceDataAndPost(settings, it) } }.await()
                }

                PrioritizedTaskType.PLAYER_PODCAST_BACKGROUND -> {
                    async(downloadJob) { settings.images?.playerPodcastBackgroundImageUrl?.let { fetchImage(PrioritizedTaskType.PLAYER_PODCAST_BACKGROUND, it) } }.await()
                }

                PrioritizedTaskType.PODCAST_CATEGORIES -> {
                    async(downloadJob) { fetchFileContent(PrioritizedTaskType.PODCAST_CATEGORIES) { fetchPodcastCategoriesDataAndPost(settings, it) } }.await()
                }

                PrioritizedTaskType.HOME_CONTENT -> {
                    async(downloadJob) { fetchFileContent(PrioritizedTaskType.HOME_CONTENT) { fetchHomeContent(settings, it) } }.await()
                }

                PrioritizedTaskType.DISCOVERY_CONTENT -> {
                    async(downloadJob){ fetchFileContent(PrioritizedTaskType.DISCOVERY_CONTENT) { fetchDiscoveryContent(settings, it) } }.await()
                }
            }
        }
    }

    /**
     * Returns the saved settings while they are fresh. It downloads new ones when no content is
     * saved or the copy is more than five whole minutes old. MINUTES.between counts whole minutes,
     * so a copy 5 min 59 s old counts as 5 and is reused. At 6 minutes a refresh runs, and it
     * falls back to the saved JSON if the download gives nothing.
     */
    internal suspend fun fetchSettings() : Settings? {
        val savedSettings = database.prioritizedDownloadsDao().get(PrioritizedTaskType.SETTINGS.toString())

        val savedContent = savedSettings?.fileContent
        // Null when the row or its timestamp is missing or cannot be parsed.
        var lastUpdatedTime = try{ Instant.parse(savedSettings?.timestamp) }catch (e: Exception){ null }

        val returnedSettings = if(savedContent == null){
            // Nothing saved yet, so retry the download a limited number of times
            var retries = 10
            var fetchedSettings: Settings? = null
            do{
                retries--
                val fetchDataStatus = if(retries < 1){
                    PrioritizedStatus.FAILED
                }else{
                    PrioritizedStatus.RETRYING
                }
                // Passing false lets a failed download write its status row. That row carries no
                // content, so the next call still lands in this branch.
                fetchedSettings = fetchNewSettingsDataAndPost(false, fetchDataStatus)
                if(fetchedSettings == null) delay(2000)
            }while(fetchedSettings == null && retries >= 1)
            fetchedSettings
        }else{
            // If the timestamp is missing or unparsable, between throws on the null start and the
            // catch returns null. The same happens when Gson cannot read the saved JSON.
            try{
                val now = Instant.now()
                val minuteDifference = ChronoUnit.MINUTES.between(lastUpdatedTime, now)

                if(minuteDifference > 5L){
                    // Passing true keeps a failed refresh from writing a status row over the saved
                    // content.
                    val fetchedSettings = fetchNewSettingsDataAndPost(true)
                    fetchedSettings ?: gson.fromJson(savedContent, Settings::class.java)
                }else{
                    gson.fromJson(savedContent, Settings::class.java)
                }
            }catch(_: Exception){
                null
            }
        }
        return returnedSettings
    }

    /**
     * Calls refetch(false) when no usable content is saved and refetch(true) when the saved
     * content is more than five whole minutes old; a fresh copy triggers nothing. The flag tells
     * the fetcher that old data exists, which stops it from recording a failure over that data.
     */
    internal suspend fun fetchFileContent(fileType: PrioritizedTaskType, refetch: suspend (Boolean) -> Unit){
        val savedFile = database.prioritizedDownloadsDao().get(fileType.name)
        val savedContent = savedFile?.fileContent

        val lastUpdatedTime = try{ Instant.parse(savedFile?.timestamp) }catch (e: Exception){ null }

        // Blank content is treated the same as a missing row.
        if(savedContent == null || savedContent.isBlank()) {
            refetch(false)
            return
        }

        // A missing or unparsable timestamp makes between throw, and the empty catch then skips
        // the refresh. Any exception thrown by refetch(true) is swallowed the same way.
        try{
            val now = Instant.now()
            val minuteDifference = ChronoUnit.MINUTES.between(lastUpdatedTime, now)
            if(minuteDifference > 5L){
                refetch(true)
            }
        }catch(_: Exception){}
    }

    /**
     * ISO_INSTANT writes the instant in UTC with a trailing Z whatever zone is set. That is the
     * form Instant.parse reads back in the freshness checks.
     */
    private fun getTimeStamp() : String{
        val formatter = DateTimeFormatter.ISO_INSTANT.withZone(ZoneId.of("UTC+2"))
        val formatted = formatter.format(Instant.now())
        return (formatted ?: "")
    }

    /**
     * Downloads settings once. When the response holds settings, it saves them as JSON with
     * SUCCESS and returns them. A success whose body or settings are null returns null and writes
     * nothing. Any other result returns null and writes a row with errorStatus and no content, but
     * only when oldDataExists is false.
     */
    private suspend fun fetchNewSettingsDataAndPost(
        oldDataExists: Boolean, errorStatus: PrioritizedStatus = PrioritizedStatus.FAILED
    ): Settings? {
        val settings = apiRepository.getSettings()

        val newSettings: Settings?

        if(settings is ResultWrapper.Success){
            val appSett = settings.value.body() as AppSettings?
            newSettings = appSett?.settings?.let { fetchedSettings ->
                val fileContent = gson.toJson(fetchedSettings)
                saveTaskType("https://api.radio.example/metacontent/settings/v3?os=android", PrioritizedTaskType.SETTINGS, PrioritizedStatus.SUCCESS.toString(), fileContent, PrioritizedTaskType.SETTINGS.order)
                fetchedSettings
            }
                ?: return null
        }else{
            newSettings = null
            if(!oldDataExists) {
                saveTaskType(
                    "https://api.radio.example/metacontent/settings/v3?os=android",
                    PrioritizedTaskType.SETTINGS,
                    errorStatus.name,
                    order = PrioritizedTaskType.SETTINGS.order
                )
            }
        }
        return newSettings
    }

    /**
     * Looks up the channels URL in the settings, downloads the list and saves it as JSON under
     * CHANNELS. A missing URL or a failed call writes a FAILED row only when no old data exists,
     * and a null body returns without writing. A failed refresh leaves the old row's timestamp
     * untouched, so the next fetchFileContent call sees the row as stale and tries again.
     */
    internal suspend fun fetchChannelsDataAndPost(settings: Settings, doesOldDataExist: Boolean){
        val url = settings.endpoints?.channels ?: run{
            if(!doesOldDataExist) saveTaskType("", PrioritizedTaskType.CHANNELS, "FAILED", order = PrioritizedTaskType.CHANNELS.order)
            return
        }
        val channels = apiRepository.getChannels(url)
        if(channels is ResultWrapper.Success){
            val list = channels.value.body() as List<*>? ?: return
            val fileContent = gson.toJson(list)
            saveTaskType(url, PrioritizedTaskType.CHANNELS, "SUCCESS", fileContent, PrioritizedTaskType.CHANNELS.order)
        }else if(!doesOldDataExist) {
            saveTaskType(url, PrioritizedTaskType.CHANNELS, "FAILED", order = PrioritizedTaskType.CHANNELS.order)
        }
    }

    /**
     * Same flow as the channels fetch, using the podcasts endpoint. Here a FAILED row stores an
     * empty URL even when the call itself was made.
     */
    internal suspend fun fetchPodcastCategoriesDataAndPost(settings: Settings, doesOldDataExist: Boolean){
        val url = settings.endpoints?.podcasts ?: run{
            if(!doesOldDataExist) saveTaskType("", PrioritizedTaskType.PODCAST_CATEGORIES, "FAILED", order = PrioritizedTaskType.PODCAST_CATEGORIES.order)
            return
        }
        val categories = apiRepository.getPodcastCategories(url)
        if(categories is ResultWrapper.Success){
            val list = categories.value.body() as List<*>? ?: return
            val fileContent = gson.toJson(list)
            saveTaskType(url, PrioritizedTaskType.PODCAST_CATEGORIES, "SUCCESS", fileContent, PrioritizedTaskType.PODCAST_CATEGORIES.order)
        }else if(!doesOldDataExist) {
            saveTaskType("", PrioritizedTaskType.PODCAST_CATEGORIES, "FAILED", order = PrioritizedTaskType.PODCAST_CATEGORIES.order)
        }
    }

    /**
     * Same flow again for the adPreferences endpoint, with the list saved under AD_PREFERENCE.
     */
    internal suspend fun fetchAdPreferenceDataAndPost(settings: Settings, doesOldDataExist: Boolean){
        val url = settings.endpoints?.adPreferences ?: run{
            if(!doesOldDataExist) saveTaskType("", PrioritizedTaskType.AD_PREFERENCE, "FAILED", order = PrioritizedTaskType.AD_PREFERENCE.order)
            return
        }
        val categories = apiRepository.getAdPrefs(url)
        if(categories is ResultWrapper.Success){
            val list = categories.value.body() as List<*>? ?: return
            val fileContent = gson.toJson(list)
            saveTaskType(url, PrioritizedTaskType.AD_PREFERENCE, "SUCCESS", fileContent, PrioritizedTaskType.AD_PREFERENCE.order)
        }else if(!doesOldDataExist) {
            saveTaskType("", PrioritizedTaskType.AD_PREFERENCE, "FAILED", order = PrioritizedTaskType.AD_PREFERENCE.order)
        }
    }

    /**
     * Collects home content for each channel endpoint that has both a home content URL and an id,
     * and saves all of it as one JSON list. An endpoint whose call fails is left out with no
     * failure row. With three endpoints where one call fails, the saved content holds the other
     * two. Only when none succeed, or channelEndpoints is null, is a FAILED row written, and only
     * if no old data exists.
     */
    internal suspend fun fetchHomeContent(settings: Settings, doesOldDataExist: Boolean){
        val homeContentList = arrayListOf<HomeContentDatabase>()

        settings.channelEndpoints?.forEach { endpoint ->
            val homeContentUrl = endpoint?.homeContent
            val id = endpoint?.id
            if(homeContentUrl == null || id == null) return@forEach

            val categories = apiRepository.getHomeContent(homeContentUrl)

            if(categories is ResultWrapper.Success){
                // Casts the wrapped value itself, not a response body as the single-endpoint
                // fetchers do.
                val list = categories.value as List<HomeContentModel>
                HomeContentDatabase(id, list).let{ cont -> homeContentList.add(cont) }
            }
        }

        if(homeContentList.isNotEmpty()){
            val fileContent = gson.toJson(homeContentList)
            // The row's URL is a fixed label because the content comes from several endpoints.
            val url = "home-content"
            saveTaskType(url, PrioritizedTaskType.HOME_CONTENT, "SUCCESS", fileContent, PrioritizedTaskType.HOME_CONTENT.order)
        }else if(!doesOldDataExist){
            saveTaskType("home-content", PrioritizedTaskType.HOME_CONTENT, "FAILED", order = PrioritizedTaskType.HOME_CONTENT.order)
        }
    }

    /**
     * Fetches discovery content through getHomeContent from the discoverContent endpoint and
     * stores the whole response value as JSON. Failure rows follow the same old-data rule as the
     * other fetchers.
     */
    internal suspend fun fetchDiscoveryContent(settings: Settings, doesOldDataExist: Boolean){
        val discoveryContentUrl = settings.endpoints?.discoverContent

        if(discoveryContentUrl == null){
            if(!doesOldDataExist) saveTaskType("", PrioritizedTaskType.DISCOVERY_CONTENT, "FAILED", order = PrioritizedTaskType.DISCOVERY_CONTENT.order)
            return
        }

        val discoveryContent = apiRepository.getHomeContent(discoveryContentUrl)

        if(discoveryContent is ResultWrapper.Success){
            val fileContent = gson.toJson(discoveryContent.value)
            saveTaskType(discoveryContentUrl, PrioritizedTaskType.DISCOVERY_CONTENT, "SUCCESS", fileContent, PrioritizedTaskType.DISCOVERY_CONTENT.order)
        }else if(!doesOldDataExist){
            saveTaskType("", PrioritizedTaskType.DISCOVERY_CONTENT, "FAILED", order = PrioritizedTaskType.DISCOVERY_CONTENT.order)
        }

    }

    /**
     * Writes one row under the task's name, the key the readers pass to get, with a fresh
     * timestamp. The local image path slot is always null here, so this writer serves content
     * tasks. The DAO call blocks, so callers run it off the main thread.
     */
    private fun saveTaskType(
        url: String,
        task: PrioritizedTaskType,
        currentStatus: String,
        fileContent: String? = null,
        order: Int
    ){
        val dao = database.prioritizedDownloadsDao()
        val timeStamp = getTimeStamp()
        val savedSettings = PrioritizedDownload(
            task.name,
            url,
            currentStatus,
            timeStamp,
            order,
            null,
            fileContent
        )
        dao.save(
            savedSettings
        )
    }

    /**
     * Downloads the image when no local path is recorded or the file named after the task is
     * missing from app storage. It refreshes the image when the row is more than five whole
     * minutes old, and otherwise reports SUCCESS from the stored copy.
     */
    internal suspend fun fetchImage(fileType: PrioritizedTaskType, url: String) : PrioritizedStatus{
        val savedFile = database.prioritizedDownloadsDao().get(fileType.name)
        val savedFileUrl = savedFile?.localImageUrl
        val lastUpdatedTime = try{ Instant.parse(savedFile?.timestamp) }catch (e: Exception){ null }
        // This path must match the one fetchImageDataAndSaveToFile moves the downloaded file to.
        val file = File(context.filesDir, fileType.name)

        return  if(savedFileUrl == null || !file.exists()) {
            fetchImageDataAndSaveToFile(fileType, url, false)
        }else{
            val now = Instant.now()
            val minuteDifference = ChronoUnit.MINUTES.between(lastUpdatedTime, now)
            if(minuteDifference > 5L){
                fetchImageDataAndSaveToFile(fileType, url, true)
            }else{
                PrioritizedStatus.SUCCESS
            }
        }
    }

    /**
     * Image counterpart of saveTaskType: stores the local file path, leaves the content slot null
     * and takes the order from the task type.
     */
    private fun saveImageFeed(
        imageTypeForDb: PrioritizedTaskType,
        url: String,
        currentImageStatus: String,
        localImageUrl: String?
    ) {
        val dao = database.prioritizedDownloadsDao()
        val timeStamp = getTimeStamp()
        val order = imageTypeForDb.order
        val savedSettings = PrioritizedDownload(
            imageTypeForDb.name,
            url,
            currentImageStatus,
            timeStamp,
            order,
            localImageUrl,
            null
        )

        dao.save(
            savedSettings
        )
    }

    /**
     * Loads the image through Coil, then moves Coil's disk-cache file for it into app storage,
     * named after the task, and records that path with SUCCESS. On failure, a refresh returns
     * INVALIDATED and leaves the old row and file alone, while a first download records FAILED
     * with no path.
     */
    private suspend fun fetchImageDataAndSaveToFile(imageTypeForDb: PrioritizedTaskType, url: String, updateWhenReady: Boolean) : PrioritizedStatus{
        val request = ImageRequest.Builder(context)
            .data("$url?h=600&ar=1x1")
            .size(600)
            .build()

        context.imageLoader.execute(request).let {
            if (it is SuccessResult) {

                // Move the cached download into app storage under the task's name
                context.imageLoader.diskCache?.get(it.diskCacheKey ?: "")?.use { snapshot -> snapshot.data.toFile() }
                    ?.let {
                        val newFile = File(context.filesDir, imageTypeForDb.name)
                        it.renameTo(newFile)
                        val filePath = newFile.absolutePath
                        saveImageFeed(imageTypeForDb, url, PrioritizedStatus.SUCCESS.toString(), filePath)
                        // Only a first download queues the new local file for loading through
                        // Coil; a refresh just replaces the stored file and row.
                        if(!updateWhenReady){
                            var request = ImageRequest.Builder(context)
                                .data(filePath)
                                .build()
                            val imageLoader = context.imageLoader
                            imageLoader.enqueue(request)
                        }
                        return PrioritizedStatus.SUCCESS
                    }
            }
        }
        return if(updateWhenReady){
            PrioritizedStatus.INVALIDATED
        }else {
            saveImageFeed(imageTypeForDb, url, PrioritizedStatus.FAILED.toString(), null)
            PrioritizedStatus.FAILED
        }
    }
}
