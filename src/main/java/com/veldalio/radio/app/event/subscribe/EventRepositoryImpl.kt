/*
 * Keeps Firebase Cloud Messaging topic subscriptions for audiences, podcasts, channels, the
 * newsbreak topic and the poll setting in line with values held in a Preferences DataStore and
 * with lists read from FirebaseRepository and AppRepository. Every public method launches its own
 * coroutine on IO or Default and returns at once; all except parseAudiences first call
 * awaitPreviousChange, so they run one after another. Per-id topic calls go through
 * subscribeToList and unsubscribeToList, which block on each Task and return only the ids whose
 * call completed. Audience and podcast ids that got through are stored as comma-separated strings,
 * so a later pass knows what to unsubscribe.
 */
package com.veldalio.radio.app.event.subscribe

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.messaging.messaging
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.repositories.FirebaseRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.firstOrNull
import kotlin.coroutines.coroutineContext
import timber.log.Timber

/**
 * Keeps no subscription lists in memory. Apart from job, everything it remembers between calls
 * lives in pref.
 */
internal class EventRepositoryImpl(
    private val pref: DataStore<Preferences>,
    private val firebaseRepository: FirebaseRepository,
    private val appRepository: AppRepository
) : EventRepository {
    /**
     * Holds the most recently started change. Each public change stores its own job and then joins
     * the one it replaced, so a change queued behind another starts after that one ends.
     */
    private var job: Job? = null

    /**
     * Chains changes by their jobs. If A is still running when B gets here, B stores itself as job
     * and joins A. A later C then joins B. The order follows when each coroutine reaches the swap,
     * not when it was launched.
     */
    private suspend fun awaitPreviousChange() {
        val current = coroutineContext.job
        // The read and the write happen under one lock, so two coroutines arriving together can't
        // both take the same previous job.
        val previous = synchronized(this) { job.also { job = current } }
        previous?.join()
    }

    /**
     * Replaces the audience topics: it removes the stored audience subscriptions, subscribes the
     * new ids and records the ones that succeeded.
     */
    override fun parseAudiences(listOfAudiences: List<String>) {
        CoroutineScope(Dispatchers.IO).launch {
            // Runs inside this coroutine, so the old audience topics are gone before any new one
            // is subscribed.
            unsubscribeAllAudiencesWait()
            val result = subscribeToList(listOfAudiences, PREFIX_AUDIENCE)

            // For ["5", "7"] where the call for 7 throws, result holds only 5, so idListSuccess is
            // ["5"].
            val idListSuccess = listOfAudiences.filter { idAudience ->
                result.any { it.first == idAudience }
            }

            // Joins the ids with commas and no separator in front, so ["5", "9"] becomes "5,9". An
            // empty list gives "".
            val audienceIds = idListSuccess.fold("") { acc, s ->
                if (acc.isNotBlank()) "$acc,$s" else s
            }

            // Written under the companion key OLD_SUBSCRIPTIONS_AUDIENCE, even when the string is
            // empty.
            pref.edit {
                it[stringPreferencesKey(OLD_SUBSCRIPTIONS_AUDIENCE)] = audienceIds
            }
        }
    }

    /**
     * Removes podcasts, then audiences, then channels. The newsbreak topic and the poll setting
     * are left as they are.
     */
    override fun unsubscribeAllElements() {
        CoroutineScope(Dispatchers.Default).launch {
            awaitPreviousChange()
            unsubscribePodcasts()
            unsubscribeAllAudiencesWait()
            unsubscribeChannels()
        }
    }

    /**
     * Rebuilds every group from the stored preferences in a fixed order. The news and poll steps
     * start coroutines of their own and do not wait for them.
     */
    override fun changesSubscription() {
        CoroutineScope(Dispatchers.IO).launch {
            awaitPreviousChange()
            reSubscribePodcasts()
            reSubscribeChannels()
            reSubscribeNews()
            reSubscribePoll()
        }
    }

    override fun changesPodcastSubscription() {
        CoroutineScope(Dispatchers.IO).launch {
            awaitPreviousChange()
            reSubscribePodcasts()
        }
    }

    /**
     * Subscribes or unsubscribes a single channel topic. The repository is updated only after that
     * call succeeds.
     */
    override fun changesChannelSubscription(id: String, subscribe: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            awaitPreviousChange()
            val result = if (subscribe) {
                subscribeToList(listOf(id), PREFIX_CHANNELS)
            } else {
                unsubscribeToList(listOf(id), PREFIX_CHANNELS)
            }.firstOrNull()
            // firstOrNull is null when the id was blank or the call threw, so nothing is written.
            // The repository then gets !subscribe, the opposite of the subscribe flag passed in.
            if (result?.second?.isSuccessful == true && id == result.first) {
                firebaseRepository.writeToOneSubscribedChannel(id, !subscribe)
            }
        }
    }

    /**
     * Awaits the newsbreak topic call. On failure it writes NEWS_PREFERENCE back to the opposite
     * of what was asked for.
     */
    override fun changesNewsSubscription(subscribe: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            awaitPreviousChange()
            if (!subscribe) {
                Firebase.messaging.unsubscribeFromTopic(NEWSBREAK).also {
                    try {
                        Tasks.await(it)
                        consoleMessage(NEWSBREAK, it.isSuccessful, false)

                        // Tasks.await normally throws when a task fails, so this branch and the
                        // catch below both leave NEWS_PREFERENCE set to true after a failed
                        // unsubscribe.
                        if (!it.isSuccessful) {
                            pref.edit {
                                it[AppDataStore.NEWS_PREFERENCE] = true
                            }
                        }
                    } catch (ex: Exception) {
                        pref.edit {
                            it[AppDataStore.NEWS_PREFERENCE] = true
                        }
                    }
                }
            } else {
                Firebase.messaging.subscribeToTopic(NEWSBREAK).also {
                    try {
                        Tasks.await(it)
                        consoleMessage(NEWSBREAK, it.isSuccessful)

                        // The mirror case: a failed subscribe leaves NEWS_PREFERENCE set to false.
                        if (!it.isSuccessful) {
                            pref.edit {
                                it[AppDataStore.NEWS_PREFERENCE] = false
                            }
                        }
                    } catch (ex: Exception) {
                        pref.edit {
                            it[AppDataStore.NEWS_PREFERENCE] = false
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the flag on to FirebaseRepository and logs success as true, without checking the
     * outcome.
     */
    override fun changesPollSubscription(subscribe: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            awaitPreviousChange()
            firebaseRepository.setPollHelpToBeBetter(questionPreference = subscribe)
            consoleMessage("setPollHelp", true, subscribe)
        }
    }

    /**
     * The podcast preference decides what happens. When it is true, only this id is subscribed or
     * unsubscribed. When it is false or missing, every stored podcast topic is removed, whatever
     * subscribe says.
     */
    override fun changesPodcastFavoritesSubscription(id: String, subscribe: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            awaitPreviousChange()
            val subscribePodcast = pref.data.firstOrNull()
            if (subscribePodcast?.get(AppDataStore.PODCAST_PREFERENCE) == true) {
                if (subscribe) {
                    subscribeToOnePodcast(id)
                } else {
                    unsubscribePodcast(id)
                }
            } else {
                unsubscribePodcasts()
            }
        }
    }

    /** Podcasts */
    private suspend fun reSubscribePodcasts() {
        // Both branches unsubscribe first. Only when PODCAST_PREFERENCE is true are the favourites
        // fetched and subscribed again.
        val subscribePodcast = pref.data.firstOrNull()

        if (subscribePodcast?.get(AppDataStore.PODCAST_PREFERENCE) == true) {
            unsubscribePodcasts()
            subscribePodcasts()
        } else {
            unsubscribePodcasts()
        }
    }

    /**
     * A null or empty favourites list returns early and leaves the stored podcast list as the
     * unsubscribe step left it.
     */
    private suspend fun subscribePodcasts() {
        val podcastList = firebaseRepository.getFavoritePodcastOnce()
        if (podcastList.isNullOrEmpty()) return
        subscribePodcastLogic(podcastList)
    }

    /**
     * Unsubscribes every stored podcast id and keeps only the ids whose call threw, so a later
     * pass can try them again.
     */
    private suspend fun unsubscribePodcasts() {
        pref.edit {
            val podcastIds = it[AppDataStore.OLD_SUBSCRIPTIONS_PODCAST]
            // A missing key gives an empty list, so there is nothing to unsubscribe and the key is
            // removed.
            val allUnsubscribedList = podcastIds?.split(",") ?: emptyList()
            val allUnsubscribeResults = unsubscribeToList(allUnsubscribedList, PREFIX_PODCAST)
            // Stored "1,2,3" with the call for 2 throwing leaves ["2"], and "2" is written back.
            // With no failures the key is removed instead.
            val idListRemaining = allUnsubscribedList.filter { idAudience ->
                allUnsubscribeResults.none { it.first == idAudience }
            }

            if (idListRemaining.isEmpty()) {
                it.remove(AppDataStore.OLD_SUBSCRIPTIONS_PODCAST)
            } else {
                it[AppDataStore.OLD_SUBSCRIPTIONS_PODCAST] = idListRemaining.joinToString(",")
            }
        }
    }

    private suspend fun unsubscribePodcast(id: String) {
        unsubscribePodcastLogic(id)
    }

    /** Channels */
    private suspend fun reSubscribeChannels() {
        // Unsubscribe runs before subscribe, so channels switched off in preferences end up
        // without a topic.
        unsubscribeChannels()
        subscribeChannels()
    }

    /**
     * Covers every channel from AppRepository, whatever its preference says. The tasks are started
     * but not awaited, and their results are not checked.
     */
    private suspend fun unsubscribeChannels() {
        val allChannel = appRepository.getChannelsOnce()
        for (item in allChannel) {
            Firebase.messaging.unsubscribeFromTopic("$PREFIX_CHANNELS${item.id}")
        }
    }

    /**
     * Subscribes each channel whose boolean preference is true and passes the collected ids to
     * FirebaseRepository. The list can be empty.
     */
    private suspend fun subscribeChannels() {
        val allChannel = appRepository.getChannelsOnce()
        val subscribedIds = mutableListOf<String>()

        val preferences = pref.data.firstOrNull()
        for (item in allChannel) {
            if (item.id != null) {
                // The preference key is the topic name itself, for example "channel_12" for id 12.
                // A missing key counts as off.
                val subChannel = preferences?.get(booleanPreferencesKey("$PREFIX_CHANNELS${item.id}")) == true
                if (subChannel) {
                    subscribedIds.add(item.id.toString())
                    Firebase.messaging.subscribeToTopic("$PREFIX_CHANNELS${item.id}")
                }
            }
        }

        firebaseRepository.writeSubscribeChannels(subscribedIds)
    }

    /** Newsbreak */
    private fun reSubscribeNews() {
        unsubscribeNews()
        subscribeNews()
    }

    /**
     * The task is not awaited, so the subscribe step below can start before this call completes.
     */
    private fun unsubscribeNews() {
        Firebase.messaging.unsubscribeFromTopic(NEWSBREAK)
    }

    /**
     * Subscribes only when NEWS_PREFERENCE is exactly true. The read happens in a coroutine
     * launched in a new scope, outside the calling change.
     */
    private fun subscribeNews() {
        CoroutineScope(Dispatchers.IO).launch {
            val subscribeNews = pref.data.firstOrNull()
            if (subscribeNews?.get(AppDataStore.NEWS_PREFERENCE) == true) {
                Firebase.messaging.subscribeToTopic(NEWSBREAK)
            }
        }
    }

    /** Question */
    private fun reSubscribePoll() {
        CoroutineScope(Dispatchers.IO).launch {
            // A missing preferences snapshot or a missing key both count as true.
            val pollHelpSubscribed = pref.data.firstOrNull()?.get(AppDataStore.QUESTION_PREFERENCE) ?: true
            firebaseRepository.setPollHelpToBeBetter(questionPreference = pollHelpSubscribed)
        }
    }

    /**
     * Podcasts
     */
    private suspend fun subscribePodcastLogic(listOfPodcastIds: List<String>) {
        // Subscribes the whole list and then overwrites the stored podcast list with the ids that
        // succeeded. This drops ids that were stored earlier but are not in listOfPodcastIds.
        val result = subscribeToList(listOfPodcastIds, PREFIX_PODCAST)

        val idList = listOfPodcastIds.filter { idAudience ->
            result.any { it.first == idAudience }
        }

        val podcastIds = idList.fold("") { acc, s ->
            if (acc.isNotBlank()) "$acc,$s" else s
        }

        pref.edit {
            it[stringPreferencesKey(OLD_SUBSCRIPTIONS_PODCAST)] = podcastIds
        }
    }

    /**
     * Adds one id to the stored podcast list and subscribes the whole list again, all inside one
     * DataStore edit.
     */
    private suspend fun subscribeToOnePodcast(id: String) {
        pref.edit { data ->
            val stringValue = data[stringPreferencesKey(OLD_SUBSCRIPTIONS_PODCAST)] ?: ""
            // Stored "1,2" with id "3" gives [1, 2, 3]. A blank stored value gives ["3"], and the
            // check below finds it already there.
            val allPodcastIdsList =
                if (stringValue.isNotBlank()) {
                    stringValue.split(",")
                } else {
                    listOf(id)
                }.toMutableList()
            val oldValueInList = allPodcastIdsList.any { it == id }
            if (!oldValueInList) {
                allPodcastIdsList.add(id)
            }
            // Every stored id, this one among them, subscribes again. Ids whose call fails are
            // dropped from the list that is written back.
            val subscribed = subscribeToList(allPodcastIdsList, PREFIX_PODCAST)
            data[stringPreferencesKey(OLD_SUBSCRIPTIONS_PODCAST)] =
                allPodcastIdsList.filter { item -> subscribed.any { it.first == item } }.joinToString(",")
        }
    }

    /**
     * Removes one id from the stored podcast list inside a DataStore edit. The id is dropped from
     * the list whether or not its unsubscribe call succeeds.
     */
    private suspend fun unsubscribePodcastLogic(id: String) {
        pref.edit { data ->
            val stringValue = data[stringPreferencesKey(OLD_SUBSCRIPTIONS_PODCAST)] ?: ""
            val allPodcastIdsList = stringValue.split(",")
            // Stored "1,2,3" with id "2" gives "1,3". A blank stored value gives [""], which is
            // written back as "".
            val removeIdFromList = allPodcastIdsList.filter { it != id }
            // Only the removed id leaves its topic. The remaining ids stay subscribed.
            unsubscribeToList(listOf(id), PREFIX_PODCAST)
            data[stringPreferencesKey(OLD_SUBSCRIPTIONS_PODCAST)] = removeIdFromList.joinToString(",")
        }

    }

    /**
     * Follows the same steps as unsubscribePodcasts, using the audience key and prefix: ids that
     * fail stay stored, and the key is removed when none fail. The network calls run inside edit,
     * so other edits to this DataStore wait until they finish.
     */
    private suspend fun unsubscribeAllAudiencesWait() {
        pref.edit {
            val ids = it[AppDataStore.OLD_SUBSCRIPTIONS_AUDIENCES]
            val allUnsubscribedList = ids?.split(",") ?: emptyList()
            val allUnsubscribeResults = unsubscribeToList(allUnsubscribedList, PREFIX_AUDIENCE)
            val idListRemaining = allUnsubscribedList.filter { idAudience ->
                allUnsubscribeResults.none { it.first == idAudience }
            }

            if (idListRemaining.isEmpty()) {
                it.remove(AppDataStore.OLD_SUBSCRIPTIONS_AUDIENCES)
            } else {
                it[AppDataStore.OLD_SUBSCRIPTIONS_AUDIENCES] = idListRemaining.joinToString(",")
            }
        }
    }

    /**
     * Blocks the calling thread on each topic call in turn. Tasks.await must not run on the
     * Android main thread, and every caller here runs on IO or Default.
     */
    internal fun subscribeToList(
        subscriberList: List<String>,
        prefix: String
    ): List<Pair<String, Task<Void>>> {
        val allSubscriberResults = mutableListOf<Pair<String, Task<Void>>>()
        subscriberList.map { id ->
            if (id.isNotBlank()) {
                try {
                    Firebase.messaging.subscribeToTopic("$prefix$id").also {
                        // An await that throws, on failure or cancellation, skips the add, so the
                        // result holds only ids whose task completed.
                        Tasks.await(it)
                        allSubscriberResults.add(id to it)
                        consoleMessage("$prefix$id", it.isSuccessful)
                    }
                } catch (ex: Exception) {
                    //do nothing...
                }
            }
        }

        return allSubscriberResults
    }

    /**
     * Mirrors subscribeToList for unsubscribing: it blocks on each call, skips blank ids and
     * leaves out ids whose await threw.
     */
    internal fun unsubscribeToList(
        unsubscribeAllList: List<String>,
        prefix: String
    ): List<Pair<String, Task<Void>>> {
        val allUnsubscribeResults = mutableListOf<Pair<String, Task<Void>>>()
        unsubscribeAllList.map { id ->
            if (id.isNotBlank()) {
                try {
                    Firebase.messaging.unsubscribeFromTopic("$prefix$id").also {
                        Tasks.await(it)
                        allUnsubscribeResults.add(id to it)
                        consoleMessage("$prefix$id", it.isSuccessful, false)
                    }
                } catch (ex: Exception) {
                    //do nothing...
                }
            }
        }

        return allUnsubscribeResults
    }

    /**
     * Logs a line such as "subscribed: true, podcast_5". isSubscribing only picks the verb.
     */
    private fun consoleMessage(
        name: String,
        isSuccessful: Boolean,
        isSubscribing: Boolean = true
    ) {
        val message = if (isSubscribing) "subscribed" else "unsubscribed"
        Timber.i("$message: $isSuccessful, $name")
    }

    /**
     * A topic name is the prefix followed by the id, so audience 7 becomes "audience_7". The two
     * OLD_ keys hold the comma-separated id lists.
     */
    companion object {
        private const val PREFIX_CHANNELS = "channel_"
        private const val PREFIX_AUDIENCE = "audience_"
        private const val PREFIX_PODCAST = "podcast_"
        private const val NEWSBREAK = "newsbreak"
        private const val OLD_SUBSCRIPTIONS_AUDIENCE = "old_subs_audience"
        private const val OLD_SUBSCRIPTIONS_PODCAST = "old_subs_podcast"
    }
}
