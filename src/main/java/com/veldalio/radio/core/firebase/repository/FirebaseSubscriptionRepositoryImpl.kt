/*
 * Keeps live copies of Firebase Realtime Database data for radio channels, schedules and a
 * signed-in user's podcast progress, favorites, profile, audiences and interests, and passes
 * changes on to registered listeners. Each data kind has its own listener list and an
 * ACTIVE/INACTIVE status. Four user kinds also record the UserSignedIn whose path is being
 * watched. The first subscriber of a kind attaches the database listener, and removing the last
 * one detaches it. Channel, schedule and episode callbacks write into MutableStateFlow maps,
 * cancel the kind's previous job and notify on the main dispatcher, while favorite, audience,
 * interest and profile callbacks notify their listeners directly.
 */
package com.veldalio.radio.core.firebase.repository

import android.text.TextUtils
import android.util.Log

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.Profile
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseSubscribedAudienceEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscribedChannelEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscribedFavoriteEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscribedInterestEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscribedListOfSchedulesEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscribedProfileEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscribedProgressEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscribedScheduleEventListener
import com.veldalio.radio.core.repositories.FirebaseSubscriptionRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.sealed.FirebaseAuthUserState
import com.veldalio.radio.core.sealed.UserSignedIn
import com.veldalio.radio.core.sealed.UserSignedOut
import com.veldalio.radio.core.sealed.UserUnknown

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Built with the database, an authenticator and a user repository. Only the database and the user
 * repository are used in the code shown here.
 */
class FirebaseSubscriptionRepositoryImpl(
    private val database: FirebaseDatabase,
    private val authenticator: FirebaseAuthenticator,
    private val firebaseUserRepository: FirebaseUserRepository
):
    FirebaseSubscriptionRepository{

    /**
     * Plain ArrayLists of subscribers, one per data kind, that the database callbacks loop over.
     * Subscribe calls skip an entry that is already present, so a list holds no duplicates as
     * judged by equals.
     */
    internal val subscribedChannelListener = arrayListOf<FirebaseSubscribedChannelEventListener>()
    internal val subscribedScheduleListener = arrayListOf<FirebaseSubscribedScheduleEventListener>()
    internal val subscribedScheduleListListener = arrayListOf<FirebaseSubscribedListOfSchedulesEventListener>()
    /**
     * Each entry ties the user who subscribed to a progress listener and a completed listener.
     * Removal looks up the user by the two listeners and then removes the whole Triple by value.
     */
    internal val subscribedProgressCompletedListener = arrayListOf<Triple<UserSignedIn,FirebaseSubscribedProgressEventListener, FirebaseSubscribedProgressEventListener>>()
    internal val subscribedFavoritePodcastListener = arrayListOf<FirebaseSubscribedFavoriteEventListener>()
    /**
     * Keeping the UserSignedIn next to each listener lets a removal call find the Pair from the
     * listener alone, through containsInPair.
     */
    internal val subscribeProfileListener = arrayListOf<Pair<UserSignedIn, FirebaseSubscribedProfileEventListener>>()
    internal val subscribedAudienceListener = arrayListOf<Pair<UserSignedIn, FirebaseSubscribedAudienceEventListener>>()
    internal val subscribedInterestListener = arrayListOf<Pair<UserSignedIn, FirebaseSubscribedInterestEventListener>>()

    /**
     * Status per kind, flipped only inside the startSubscription and stopSubscription lambdas. A
     * second subscriber therefore finds ACTIVE and does not attach the same database listener
     * again.
     */
    private var channelEventListenerStatus: SubscriptionStatus = SubscriptionStatus.INACTIVE
    private var scheduleEventListenerStatus: SubscriptionStatus = SubscriptionStatus.INACTIVE
    private var scheduleListEventListenerStatus: SubscriptionStatus = SubscriptionStatus.INACTIVE
    private var progressEventListenerStatus: SubscriptionStatus = SubscriptionStatus.INACTIVE
    private var favoritePodcastEventListenerStatus: SubscriptionStatus = SubscriptionStatus.INACTIVE
    private var profileEventListenerStatus: SubscriptionStatus = SubscriptionStatus.INACTIVE
    private var audienceEventListenerStatus: SubscriptionStatus = SubscriptionStatus.INACTIVE
    private var interestEventListenerStatus: SubscriptionStatus = SubscriptionStatus.INACTIVE

    /**
     * The user whose uid path the matching listener is attached to. It is set when attaching and
     * set to UserSignedOut after detaching, so the remove functions detach from the same path that
     * was used to attach.
     */
    private var progressUserSignedIn: FirebaseAuthUserState = UserUnknown
    private var favoritePodcastUserSignedIn: FirebaseAuthUserState = UserUnknown
    private var profileUserSignedIn: FirebaseAuthUserState = UserUnknown
    private var audienceUserSignedIn: FirebaseAuthUserState = UserUnknown
    private var interestUserSignedIn: FirebaseAuthUserState = UserUnknown

    // Holds channel current data
    internal val channelMap = MutableStateFlow<Map<Int, FirebaseData>>(emptyMap())

    // Holds channel schedule data
    internal val scheduleMap = MutableStateFlow<Map<Int, FirebaseScheduleData>>(emptyMap())

    // Holds channel schedule list data
    internal val scheduleListMap = MutableStateFlow<Map<Int, List<FirebaseScheduleData>>>(emptyMap())

    // Holds podcast progress data
    internal val progressEpisodesMap = MutableStateFlow<Map<Int, PodcastProgress>>(emptyMap())

    // Holds podcast completed data
    internal val completedEpisodesMap = MutableStateFlow<Map<Int, PodcastProgress>>(emptyMap())

    // Holds user's favorites and audiences and user's interest
    internal var audienceList = MutableStateFlow(arrayListOf<String>())

    internal var favoritesList = MutableStateFlow(arrayListOf<String>())

    internal var interestList = MutableStateFlow(arrayListOf<String>())

    internal var user: FirebaseAuthUserState = UserUnknown

    /**
     * Stays null until the first profile snapshot arrives. A new profile subscriber is handed this
     * cached value if it is set.
     */
    internal var profileEntry: Profile? = null

    /**
     * Holds the user-state collection started in init, so that release() can cancel it.
     */
    private var userJob: Job? = null

    /**
     * Starts collecting the user state as soon as the repository is built. The collection runs in
     * its own IO scope and is kept in userJob, so release() cancels it.
     */
    init {
        userJob = CoroutineScope(Dispatchers.IO).launch {
            firebaseUserRepository.user.collect(UserStateCollector(this@FirebaseSubscriptionRepositoryImpl))
        }
    }

    /**
     * Watches the children of "metadata". Added and changed children share one handler, while
     * moved, removed and cancelled events are ignored, so entries already in channelMap are never
     * dropped here.
     */
    private val channelChildEventListener = object : ChildEventListener {
        override fun onCancelled(p0: DatabaseError)  {

        }
        override fun onChildMoved(p0: DataSnapshot, p1: String?)  {

        }
        override fun onChildChanged(p0: DataSnapshot, p1: String?)  {
            this.childChangeOrAdded(p0)
        }
        override fun onChildAdded(p0: DataSnapshot, p1: String?)  {
            this.childChangeOrAdded(p0)
        }
        override fun onChildRemoved(p0: DataSnapshot)  {

        }

        // The child key is split on underscores and the second piece is taken as the channel id.
        // For example, the key "x_7" gives "7", and its "current" child is read as FirebaseData
        // with channelId set to 7. A second piece that is not all digits skips the child.
        private fun childChangeOrAdded(p0: DataSnapshot) {
            val channelId = p0.key?.split("_")?.get(1)
            if(channelId != null && TextUtils.isDigitsOnly(channelId)) {
                val currentChannel = p0.child("current").getValue(FirebaseData::class.java)
                currentChannel?.let { currentChannelValue ->
                    currentChannelValue.channelId = channelId.toInt()
                    // `+=` on a read-only map builds a new map, so the StateFlow emits. A channel
                    // id that is already present is overwritten with the newer data.
                    channelMap.value += Pair(currentChannelValue.channelId, currentChannelValue)
                    // The full map snapshot is handed to the channel job. When that job finishes,
                    // notifyChannelChanged runs on the main dispatcher with the map and the
                    // channel that triggered it.
                    channelDebounced(channelMap.value) {
                        CoroutineScope(Dispatchers.Main).launch {
                            notifyChannelChanged(it, currentChannelValue)
                        }
                    }
                }
            }
        }
    }

    /**
     * Watches the children of "schedule" for the single current schedule of each channel. It uses
     * the same key format and the same added/changed handling as the channel listener.
     */
    private val scheduleChildEventListener = object : ChildEventListener {
        override fun onCancelled(p0: DatabaseError)  {

        }
        override fun onChildMoved(p0: DataSnapshot, p1: String?)  {

        }
        override fun onChildChanged(p0: DataSnapshot, p1: String?)  {
            this.childChangeOrAdded(p0)
        }
        override fun onChildAdded(p0: DataSnapshot, p1: String?)  {
            this.childChangeOrAdded(p0)
        }
        override fun onChildRemoved(p0: DataSnapshot)  {

        }

        // Loops over the entries under the channel's "current" node and keeps only those that have
        // their own "current" child. Each match overwrites the channel's entry, so when two
        // entries match, the last one in iteration order stays in scheduleMap.
        private fun childChangeOrAdded(p0: DataSnapshot) {
            val channelId = p0.key?.split("_")?.get(1)
            if(channelId != null && TextUtils.isDigitsOnly(channelId)) {
                for (child in p0.child("current").children){
                    if(child.hasChild("current")) {
                        val scheduleData = child.getValue(FirebaseScheduleData::class.java)
                        scheduleData?.let { scheduleDataValue ->
                            scheduleDataValue.channelId = channelId.toInt()

                            // The map is copied into a mutable map, updated and assigned back, so
                            // the StateFlow gets a new instance and emits.
                            scheduleMap.value = scheduleMap.value.toMutableMap().also { map ->
                                map[scheduleDataValue.channelId] = scheduleDataValue
                            }
                            scheduleDebounced(scheduleMap.value) {
                                CoroutineScope(Dispatchers.Main).launch {
                                    notifySchedule(it)
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Also watches "schedule", but as a separate listener object. This lets the list subscription
     * be attached and removed independently of the single-schedule one.
     */
    private val scheduleListChildEventListener = object : ChildEventListener {
        override fun onCancelled(p0: DatabaseError)  {

        }
        override fun onChildMoved(p0: DataSnapshot, p1: String?)  {

        }
        override fun onChildChanged(p0: DataSnapshot, p1: String?)  {
            this.childChangeOrAdded(p0)
        }
        override fun onChildAdded(p0: DataSnapshot, p1: String?)  {
            this.childChangeOrAdded(p0)
        }
        override fun onChildRemoved(p0: DataSnapshot)  {

        }

        // Every entry under "current" that parses as FirebaseScheduleData goes into a new list,
        // which replaces the channel's previous list completely. If no entry parses, the channel
        // maps to an empty list.
        private fun childChangeOrAdded(p0: DataSnapshot) {
            val channelId = p0.key?.split("_")?.get(1)
            if(channelId != null && TextUtils.isDigitsOnly(channelId)) {
                val scheduleList = arrayListOf<FirebaseScheduleData>()
                for (child in p0.child("current").children){
                    val scheduleData = child.getValue(FirebaseScheduleData::class.java)
                    scheduleData?.let {
                        it.channelId = channelId.toInt()
                        scheduleList.add(it)
                    }
                }
                scheduleListMap.value = scheduleListMap.value.toMutableMap().also { map ->
                    map[channelId.toInt()] = scheduleList
                }

                scheduleListDebounced(scheduleListMap.value) {
                    CoroutineScope(Dispatchers.Main).launch {
                        notifyScheduleList(it)
                    }
                }
            }
        }

    }

    /**
     * Watches one user's podcastProgress node. Added, changed and removed events all go to one
     * handler, tagged with a string that only decides between storing and removing.
     */
    private val episodeProgressChildEventListener = object : ChildEventListener {
        override fun onCancelled(p0: DatabaseError)  {

        }
        override fun onChildMoved(p0: DataSnapshot, p1: String?)  {

        }
        override fun onChildChanged(p0: DataSnapshot, p1: String?)  {
            this.childChangeOrAddedOrRemoved(p0, "Changed")
        }
        override fun onChildAdded(p0: DataSnapshot, p1: String?)  {
            this.childChangeOrAddedOrRemoved(p0, "Added")
        }
        override fun onChildRemoved(p0: DataSnapshot)  {
            this.childChangeOrAddedOrRemoved(p0, "Removed")
        }

        // The child key is the episode id and must be all digits, for example "1234" maps to the
        // Int key 1234. The update, including a removal, runs only when the snapshot parses to a
        // PodcastProgress. The episode id is passed on so the notifier knows which entry changed.
        private fun childChangeOrAddedOrRemoved(p0: DataSnapshot, type: String) {
            val episodeId = p0.key
            if(episodeId != null && TextUtils.isDigitsOnly(episodeId)) {
                val progress = p0.getValue(PodcastProgress::class.java)
                val map = progressEpisodesMap.value.toMutableMap()
                progress?.let {
                    if (type != "Removed") {
                        map[episodeId.toInt()] = it
                    }
                    else {
                        map.remove(episodeId.toInt())
                    }
                    // The copied map is assigned before the job starts, so readers of
                    // progressEpisodesMap see the change even if this job is later cancelled by a
                    // newer event.
                    progressEpisodesMap.value = map
                    progressDebounced(progressEpisodesMap.value) { newProgress ->
                        CoroutineScope(Dispatchers.Main).launch {
                            notifyProgress(newProgress, episodeId)
                        }
                    }
                }
            }
        }

    }

    /**
     * The same flow as the progress listener, applied to podcastCompleted and
     * completedEpisodesMap.
     */
    private val episodeCompletedChildEventListener = object : ChildEventListener {
        override fun onCancelled(p0: DatabaseError)  {

        }
        override fun onChildMoved(p0: DataSnapshot, p1: String?)  {

        }
        override fun onChildChanged(p0: DataSnapshot, p1: String?)  {
            this.childChangeOrAddedOrRemoved(p0, "Changed")
        }
        override fun onChildAdded(p0: DataSnapshot, p1: String?)  {
            this.childChangeOrAddedOrRemoved(p0, "Added")
        }
        override fun onChildRemoved(p0: DataSnapshot)  {
            this.childChangeOrAddedOrRemoved(p0, "Removed")
        }

        // Uses toIntOrNull, so a digit-only id too large for an Int leaves the map unchanged. The
        // map is still reassigned and the job still started in that case. In the remove branch,
        // toInt() runs only after toIntOrNull has already succeeded.
        private fun childChangeOrAddedOrRemoved(p0: DataSnapshot, type: String) {
            val episodeId = p0.key
            if(episodeId != null && TextUtils.isDigitsOnly(episodeId)) {
                val completed = p0.getValue(PodcastProgress::class.java)
                val map = completedEpisodesMap.value.toMutableMap()
                completed?.let { value ->
                    if (type != "Removed") episodeId.toIntOrNull()?.let{map[it] = value }
                    else episodeId.toIntOrNull()?.let{map.remove(episodeId.toInt())}

                    completedEpisodesMap.value = map
                    completedDebounced(completedEpisodesMap.value) { newCompleted ->
                        CoroutineScope(Dispatchers.Main).launch {
                            notifyCompleted(newCompleted, episodeId)
                        }
                    }
                }
            }
        }

    }

    /**
     * A value listener on the user's podcasts node that rebuilds the whole favorites list on every
     * change.
     */
    private val favoritePodcastEventListener = object : ValueEventListener {
        override fun onCancelled(p0: DatabaseError) {

        }

        // The stored value is read as text and split on commas, so "12,34" becomes ["12", "34"]. A
        // missing value gives an empty list. Listeners are called straight from this callback,
        // with no job or dispatcher switch.
        override fun onDataChange(p0: DataSnapshot) {
            val list = arrayListOf<String>()
            p0.value?.let {
                list.addAll(it.toString().split(","))
            }
            favoritesList.value = list
            for(listeners in subscribedFavoritePodcastListener) {
                listeners.onFavoritePodcastChanged(list)
            }
        }

    }

    private val profileEventListener = object : ValueEventListener {
        override fun onCancelled(p0: DatabaseError) {

        }

        // A snapshot that parses to a Profile is cached and sent to every profile listener. A
        // missing or unparseable value caches a default Profile() instead and notifies no one.
        override fun onDataChange(p0: DataSnapshot) {
            val profileEntry = p0.getValue(Profile::class.java)
            profileEntry?.let {
                this@FirebaseSubscriptionRepositoryImpl.profileEntry = it
                for(listeners in subscribeProfileListener)
                    listeners.second.onProfileChanged(it)
            } ?: run {
                this@FirebaseSubscriptionRepositoryImpl.profileEntry = Profile()
            }
        }

    }

    private val audiencesEventListener = object : ValueEventListener {
        override fun onCancelled(p0: DatabaseError) {

        }

        // The same comma split as the favorites listener, for example "a,b" becomes ["a", "b"].
        // The result replaces audienceList and is passed to each audience listener directly.
        override fun onDataChange(p0: DataSnapshot) {
            val value = p0.value
            val list = arrayListOf<String>()
            value?.let {
                list.addAll(value.toString().split(","))
            }
            audienceList.value = list
            for(listeners in subscribedAudienceListener) {
                listeners.second.onAudienceChanged(list)
            }
        }

    }

    private val interestEventListener = object : ValueEventListener {
        override fun onCancelled(p0: DatabaseError) {

        }

        // The same comma split and direct notification, written into interestList for the interest
        // listeners.
        override fun onDataChange(p0: DataSnapshot) {
            val value = p0.value
            val list = arrayListOf<String>()
            value?.let {
                list.addAll(value.toString().split(","))
            }
            interestList.value = list
            for(listeners in subscribedInterestListener) {
                listeners.second.onInterestChanged(list)
            }
        }

    }

    /**
     * One job per kind. The *Debounced functions cancel the stored job before launching the next,
     * so a newer database event cancels a run that is still in progress for the same kind.
     */
    private var episodeProgressJob: Job? = null
    private var episodeCompletedJob: Job? = null
    private var scheduleJob: Job? = null
    private var scheduleListJob: Job? = null
    private var channelJob: Job? = null

    /**
     * Cancels only the user-state collection. Database listeners, listener lists and any jobs
     * still running are left as they are.
     */
    override fun release() {
        userJob?.cancel()
    }

    /**
     * Logs the size of every listener list under one tag. It is called after each subscribe and
     * remove so the counts can be followed in logcat.
     */
    private fun logCurrentStatus() {
        Log.i("CHECKFI", "channel: ${subscribedChannelListener.size}" )
        Log.i("CHECKFI", "schedule: ${subscribedScheduleListener.size}" )
        Log.i("CHECKFI", "scheduleList: ${subscribedScheduleListListener.size}" )
        Log.i("CHECKFI", "progressCompleted: ${subscribedProgressCompletedListener.size}" )
        Log.i("CHECKFI", "favorite: ${subscribedFavoritePodcastListener.size}" )
        Log.i("CHECKFI", "profile: ${subscribeProfileListener.size}" )
        Log.i("CHECKFI", "audience: ${subscribedAudienceListener.size}" )
        Log.i("CHECKFI", "interest: ${subscribedInterestListener.size}" )
        Log.i("CHECKFI", "________________________________________________________________" )
    }

    /**
     * A listener that is already registered is ignored. The add happens before startSubscription,
     * so the list is non-empty when it is checked. The status is set to ACTIVE before the database
     * listener is attached.
     */
    override fun subscribeChannelMetadata(addListener: FirebaseSubscribedChannelEventListener) {
        if(!subscribedChannelListener.contains(addListener)) {
            subscribedChannelListener.add(addListener)
            logCurrentStatus()
            // Launched on the main dispatcher, so this call for the new listener runs after this
            // method returns rather than inline.
            CoroutineScope(Dispatchers.Main).launch {
                runSubscribeChannelMetadata(addListener)
            }
            startSubscription(channelEventListenerStatus, subscribedChannelListener) {
                channelEventListenerStatus = SubscriptionStatus.ACTIVE
                channelAddValueEventListener()
            }
        }
    }

    /**
     * The same duplicate check, add, main-dispatcher call and first-subscriber attach as the
     * channel subscription, applied to single schedules.
     */
    override fun subscribeScheduleMetadata(addListener: FirebaseSubscribedScheduleEventListener) {
        if(!subscribedScheduleListener.contains(addListener)) {
            subscribedScheduleListener.add(addListener)
            logCurrentStatus()
            CoroutineScope(Dispatchers.Main).launch {
                runSubscribeScheduleMetadata(addListener)
            }
            startSubscription(scheduleEventListenerStatus, subscribedScheduleListener) {
                scheduleEventListenerStatus = SubscriptionStatus.ACTIVE
                scheduleAddValueEventListener()
            }

        }
    }

    /**
     * The same pattern for schedule lists, using its own status and its own child listener on
     * "schedule".
     */
    override fun subscribeScheduleListMetadata(addListener: FirebaseSubscribedListOfSchedulesEventListener) {
        if(!subscribedScheduleListListener.contains(addListener)) {
            subscribedScheduleListListener.add(addListener)
            logCurrentStatus()
            CoroutineScope(Dispatchers.Main).launch {
                runSubscribeScheduleListMetadata(addListener)
            }
            startSubscription(scheduleListEventListenerStatus, subscribedScheduleListListener) {
                scheduleListEventListenerStatus = SubscriptionStatus.ACTIVE
                scheduleListAddValueEventListener()
            }
        }
    }

    /**
     * Duplicates are judged on the whole Triple, so the same two listeners registered with a
     * different user count as a new entry. Only the first subscriber's user chooses the uid path,
     * because later calls find the status ACTIVE and attach nothing.
     */
    override fun subscribeEpisodeProgressCompletedMetadata(
        addProgressListener: FirebaseSubscribedProgressEventListener,
        addCompletedListener: FirebaseSubscribedProgressEventListener,
        currentSignedIn: UserSignedIn
    ) {
        if(!subscribedProgressCompletedListener.contains(Triple(currentSignedIn, addProgressListener,addCompletedListener))) {
            subscribedProgressCompletedListener.add(Triple(currentSignedIn, addProgressListener,addCompletedListener))
            logCurrentStatus()
            CoroutineScope(Dispatchers.Main).launch {
                runSubscribeEpisodeProgressCompletedMetadata(currentSignedIn, addProgressListener, addCompletedListener)
            }
            startSubscription(progressEventListenerStatus, subscribedProgressCompletedListener) {
                progressEventListenerStatus = SubscriptionStatus.ACTIVE
                episodeProgressCompletedAddValueEventListener(currentSignedIn)
            }
        }
    }

    /**
     * Only the listener is stored here, not the user, so the duplicate check ignores
     * currentSignedIn. The user only decides which path is attached when this is the first
     * subscriber.
     */
    override fun subscribeFavoriteMetadata(
        addListener: FirebaseSubscribedFavoriteEventListener,
        currentSignedIn: UserSignedIn
    ) {
        if(!subscribedFavoritePodcastListener.contains(addListener)) {
            subscribedFavoritePodcastListener.add(addListener)
            CoroutineScope(Dispatchers.Main).launch {
                runSubscribeFavoriteMetadata(addListener)
            }
            logCurrentStatus()
            startSubscription(favoritePodcastEventListenerStatus, subscribedFavoritePodcastListener) {
                favoritePodcastEventListenerStatus = SubscriptionStatus.ACTIVE
                podcastFavoriteAddValueEventListener(currentSignedIn)
            }
        }
    }

    /**
     * Instead of a separate call, the cached profileEntry is sent to the new listener on the main
     * dispatcher when one exists. A listener subscribing before the first snapshot gets nothing
     * until the value listener fires.
     */
    override fun subscribeToProfileMetadata(
        addListener: FirebaseSubscribedProfileEventListener,
        currentSignedIn: UserSignedIn
    ) {
        if(!subscribeProfileListener.contains(Pair(currentSignedIn, addListener))) {
            subscribeProfileListener.add(Pair(currentSignedIn, addListener))
            logCurrentStatus()
            CoroutineScope(Dispatchers.Main).launch {
                profileEntry?.let {
                    addListener.onProfileChanged(it)
                }
            }

            startSubscription(profileEventListenerStatus, subscribeProfileListener) {
                profileEventListenerStatus = SubscriptionStatus.ACTIVE
                profileAddValueEventListener(currentSignedIn)
            }
        }
    }

    /**
     * Keyed by the (user, listener) Pair. The user given by the first subscriber picks the
     * audiences path that is watched.
     */
    override fun subscribeToAudienceMetadata(
        addListener: FirebaseSubscribedAudienceEventListener,
        currentSignedIn: UserSignedIn
    ) {
        if(!subscribedAudienceListener.contains(Pair(currentSignedIn, addListener))) {
            subscribedAudienceListener.add(Pair(currentSignedIn, addListener))
            logCurrentStatus()
            CoroutineScope(Dispatchers.Main).launch {
                runSubscribeToAudienceMetadata(addListener)
            }
            startSubscription(audienceEventListenerStatus, subscribedAudienceListener) {
                audienceEventListenerStatus = SubscriptionStatus.ACTIVE
                audiencesAddValueEventListener(currentSignedIn)
            }
        }
    }

    /**
     * The same Pair-keyed pattern as audiences, feeding interestList and the interest listeners.
     */
    override fun subscribeInterestMetadata(
        addListener: FirebaseSubscribedInterestEventListener,
        currentSignedIn: UserSignedIn
    ) {
        if(!subscribedInterestListener.contains(Pair(currentSignedIn, addListener))) {
            subscribedInterestListener.add(Pair(currentSignedIn, addListener))
            logCurrentStatus()
            CoroutineScope(Dispatchers.Main).launch {
                runSubscribeInterestMetadata(addListener)
            }
            startSubscription(interestEventListenerStatus, subscribedInterestListener) {
                interestEventListenerStatus = SubscriptionStatus.ACTIVE
                interestAddValueEventListener(currentSignedIn)
            }
        }
    }

    /**
     * ArrayList.remove does nothing for an unknown listener. The stop check still runs, but it
     * detaches only when the status is ACTIVE and the list has become empty.
     */
    override fun removeChannelSubscription(listener: FirebaseSubscribedChannelEventListener) {
        subscribedChannelListener.remove(listener)
        logCurrentStatus()
        stopSubscription(channelEventListenerStatus, subscribedChannelListener) {
            channelEventListenerStatus = SubscriptionStatus.INACTIVE
            channelRemoveValueEventListener()
        }
    }

    override fun removeScheduleSubscription(listener: FirebaseSubscribedScheduleEventListener) {
        subscribedScheduleListener.remove(listener)
        logCurrentStatus()
        stopSubscription(scheduleEventListenerStatus, subscribedScheduleListener) {
            scheduleEventListenerStatus = SubscriptionStatus.INACTIVE
            scheduleRemoveValueEventListener()
        }
    }

    override fun removeScheduleListSubscription(listener: FirebaseSubscribedListOfSchedulesEventListener) {
        subscribedScheduleListListener.remove(listener)
        logCurrentStatus()
        stopSubscription(scheduleListEventListenerStatus, subscribedScheduleListListener) {
            scheduleListEventListenerStatus = SubscriptionStatus.INACTIVE
            scheduleListRemoveValueEventListener()
        }
    }

    /**
     * Removal happens only if some entry holds exactly these two listeners. The database listener
     * is detached from progressUserSignedIn, the user that was used to attach, not from the user
     * stored in the removed Triple.
     */
    override fun removeEpisodeCompletedSubscription(
        progressListener: FirebaseSubscribedProgressEventListener,
        completedListener: FirebaseSubscribedProgressEventListener
    ) {
        val userSignedIn = subscribedProgressCompletedListener.containsInTriple(progressListener, completedListener)
        userSignedIn?.let {
            subscribedProgressCompletedListener.remove(Triple(userSignedIn,progressListener,completedListener))
            logCurrentStatus()
            stopSubscription(progressEventListenerStatus, subscribedProgressCompletedListener) {
                progressEventListenerStatus = SubscriptionStatus.INACTIVE
                if(progressUserSignedIn is UserSignedIn) episodeProgressCompletedRemoveValueEventListener(progressUserSignedIn as UserSignedIn)
            }
        }
    }

    /**
     * Favorites store no user per listener, so the path to detach comes only from
     * favoritePodcastUserSignedIn.
     */
    override fun removeFavoriteSubscription(listener: FirebaseSubscribedFavoriteEventListener) {
        subscribedFavoritePodcastListener.remove(listener)
        logCurrentStatus()
        stopSubscription(favoritePodcastEventListenerStatus, subscribedFavoritePodcastListener) {
            favoritePodcastEventListenerStatus = SubscriptionStatus.INACTIVE
            if(favoritePodcastUserSignedIn is UserSignedIn) podcastFavoriteRemoveValueEventListener(favoritePodcastUserSignedIn as UserSignedIn)
        }
    }

    /**
     * The listener's stored user is found first, and the Pair is removed by value. An unregistered
     * listener changes nothing and skips the stop check entirely.
     */
    override fun removeProfile(listener: FirebaseSubscribedProfileEventListener) {
        val userSignedIn = subscribeProfileListener.containsInPair(listener)
        userSignedIn?.let {
            subscribeProfileListener.remove(Pair(it, listener))

            logCurrentStatus()

            stopSubscription(profileEventListenerStatus, subscribeProfileListener) {
                profileEventListenerStatus = SubscriptionStatus.INACTIVE
                if(profileUserSignedIn is UserSignedIn) profileRemoveValueEventListener(profileUserSignedIn as UserSignedIn)
            }
        }
    }

    /**
     * The same lookup, remove and last-subscriber detach as removeProfile, applied to audiences.
     */
    override fun removeAudienceSubscription(listener: FirebaseSubscribedAudienceEventListener) {
        val userSignedIn = subscribedAudienceListener.containsInPair(listener)
        userSignedIn?.let {
            subscribedAudienceListener.remove(Pair(it, listener))
            logCurrentStatus()
            stopSubscription(audienceEventListenerStatus, subscribedAudienceListener) {
                audienceEventListenerStatus = SubscriptionStatus.INACTIVE
                if(audienceUserSignedIn is UserSignedIn) audiencesRemoveValueEventListener(audienceUserSignedIn as UserSignedIn)
            }
        }
    }

    /**
     * The same lookup and last-subscriber detach, applied to interests.
     */
    override fun removeInterestSubscription(listener: FirebaseSubscribedInterestEventListener) {
        val userSignedIn = subscribedInterestListener.containsInPair(listener)
        userSignedIn?.let {
            subscribedInterestListener.remove(Pair(it, listener))
            logCurrentStatus()
            stopSubscription(interestEventListenerStatus, subscribedInterestListener) {
                interestEventListenerStatus = SubscriptionStatus.INACTIVE
                if(interestUserSignedIn is UserSignedIn) interestRemoveValueEventListener(interestUserSignedIn as UserSignedIn)
            }
        }
    }

    /**
     * The status is passed by value, so this function cannot change it. The onStart lambda must
     * set the field to ACTIVE itself. The lambda runs only for the transition from INACTIVE with
     * at least one listener.
     */
    private fun startSubscription(subscription: SubscriptionStatus, listeners: List<Any>, onStart: () -> Unit) {
        if(subscription == SubscriptionStatus.INACTIVE && listeners.isNotEmpty()) onStart()
    }

    /**
     * The mirror of startSubscription. The lambda runs only when the kind is ACTIVE and its list
     * is now empty, and the lambda resets the status itself.
     */
    private fun stopSubscription(subscription: SubscriptionStatus, listeners: List<Any>, onStop: () -> Unit) {
        if(subscription == SubscriptionStatus.ACTIVE && listeners.isEmpty())
            onStop()
    }

    /**
     * Channel data is read from the "metadata" root. Removal must pass the same listener object,
     * which is why the listeners are stored as fields.
     */
    private fun channelAddValueEventListener() {
        database.getReference("metadata").addChildEventListener(channelChildEventListener)
    }

    private fun channelRemoveValueEventListener() {
        database.getReference("metadata").removeEventListener(channelChildEventListener)
    }

    /**
     * The schedule and schedule-list kinds both listen on the "schedule" root, each with its own
     * listener object.
     */
    private fun scheduleAddValueEventListener() {
        database.getReference("schedule").addChildEventListener(scheduleChildEventListener)
    }

    private fun scheduleRemoveValueEventListener() {
        database.getReference("schedule").removeEventListener(scheduleChildEventListener)
    }

    private fun scheduleListAddValueEventListener() {
        Log.i("SceduleListValueAdded", "This has been triggered")
        database.getReference("schedule").addChildEventListener(scheduleListChildEventListener)
    }

    private fun scheduleListRemoveValueEventListener() {
        database.getReference("schedule").removeEventListener(scheduleListChildEventListener)
    }

    /**
     * Records the user before attaching so the removal path can find the same uid. When uid is
     * null, nothing is attached and progressUserSignedIn is left unchanged.
     */
    private fun episodeProgressCompletedAddValueEventListener(userSignedIn: UserSignedIn) {
        userSignedIn.uid?.let { uid ->
            progressUserSignedIn = userSignedIn
            // Progress children are queried ordered by their "timestamp" child, while completed
            // children are read without ordering. Both listeners are attached together and
            // detached together.
            database.getReference("users/$uid/podcastProgress").orderByChild("timestamp").addChildEventListener(episodeProgressChildEventListener)
            database.getReference("users/$uid/podcastCompleted").addChildEventListener(episodeCompletedChildEventListener)
            Log.i("episodesToBeContinuedWHAT", "added $uid")
        }
    }

    /**
     * Both references are rebuilt from the same uid, and the same listener objects are passed, so
     * they match what was attached.
     */
    private fun episodeProgressCompletedRemoveValueEventListener(userSignedIn: UserSignedIn) {
        userSignedIn.uid?.let { uid ->
            database.getReference("users/$uid/podcastProgress").removeEventListener(episodeProgressChildEventListener)
            database.getReference("users/$uid/podcastCompleted").removeEventListener(episodeCompletedChildEventListener)
            progressUserSignedIn = UserSignedOut
            Log.i("episodesToBeContinuedWHAT", "removed $uid")
        }
    }

    /**
     * Records the user and then watches users/uid/podcasts as a whole value, so each change
     * delivers the full favorites string.
     */
    private fun podcastFavoriteAddValueEventListener(userSignedIn: UserSignedIn) {
        userSignedIn.uid?.let { uid ->
            favoritePodcastUserSignedIn = userSignedIn
            database.getReference("users/$uid/podcasts").addValueEventListener(favoritePodcastEventListener)
        }
    }

    /**
     * After detaching, the recorded user is set to UserSignedOut, so a later removal will not try
     * this path again.
     */
    private fun podcastFavoriteRemoveValueEventListener(userSignedIn: UserSignedIn) {
        userSignedIn.uid?.let { uid ->
            database.getReference("users/$uid/podcasts")
                .removeEventListener(favoritePodcastEventListener)
            favoritePodcastUserSignedIn = UserSignedOut
        }
    }

    /**
     * Records the user and then watches the user's profile node as a single value.
     */
    private fun profileAddValueEventListener(userSignedIn: UserSignedIn) {
        userSignedIn.uid?.let { uid ->
            profileUserSignedIn = userSignedIn
            database.getReference("users/$uid/profile").addValueEventListener(profileEventListener)
        }
    }

    /**
     * Detaches from the uid that was recorded at attach time and clears the recorded user.
     */
    private fun profileRemoveValueEventListener(userSignedIn: UserSignedIn) {
        userSignedIn.uid?.let { uid ->
            database.getReference("users/$uid/profile")
                .removeEventListener(profileEventListener)
            profileUserSignedIn = UserSignedOut
        }
    }

    /**
     * Records the user and then watches the user's audiences node as a whole value.
     */
    private fun audiencesAddValueEventListener(userSignedIn: UserSignedIn) {
        userSignedIn.uid?.let { uid ->
            audienceUserSignedIn = userSignedIn
            database.getReference("users/$uid/audiences").addValueEventListener(audiencesEventListener)
        }
    }

    /**
     * Detaches from the recorded uid and clears the recorded user.
     */
    private fun audiencesRemoveValueEventListener(userSignedIn: UserSignedIn) {
        userSignedIn.uid?.let { uid ->
            database.getReference("users/$uid/audiences")
                .removeEventListener(audiencesEventListener)
            audienceUserSignedIn = UserSignedOut
        }
    }

    /**
     * Records the user before attaching the interest value listener, so the removal path has a uid
     * to detach from.
     */
    private fun interestAddValueEventListener(userSignedIn: UserSignedIn) {
        userSignedIn.uid?.let { uid ->
            interestUserSignedIn = userSignedIn
            database.getReference("users/$uid/audiences").addValueEventListener(interestEventListener)
        }
    }

    private fun interestRemoveValueEventListener(userSignedIn: UserSignedIn) {
        userSignedIn.uid?.let { uid ->
            database.getReference("users/$uid/audiences")
                .removeEventListener(interestEventListener)
        }
    }

    /**
     * The two states used by startSubscription and stopSubscription to decide whether a database
     * listener is currently attached.
     */
    enum class SubscriptionStatus {
        ACTIVE,
        INACTIVE
    }

    /**
     * Returns the user from the first entry whose progress and completed listeners both equal the
     * given ones, or null if no entry matches. The null result tells
     * removeEpisodeCompletedSubscription to do nothing.
     */
    fun ArrayList<Triple<UserSignedIn, FirebaseSubscribedProgressEventListener, FirebaseSubscribedProgressEventListener>>.containsInTriple(
        elementToCheck: FirebaseSubscribedProgressEventListener,
        secondElementToCheck: FirebaseSubscribedProgressEventListener
    ): UserSignedIn? {
        for (triple in this)
            if (triple.second == elementToCheck && triple.third == secondElementToCheck)
                return triple.first
        return null
    }

    /**
     * Returns the user paired with the first listener equal to elementToCheck, or null if there is
     * none. The type T is not used in the comparison.
     */
    fun <T> ArrayList<Pair<UserSignedIn, T>>.containsInPair(
        elementToCheck: Any
    ): UserSignedIn? {
        for (pair in this)
            if (pair.second == elementToCheck)
                return pair.first
        return null
    }

    /**
     * The map snapshot taken at call time is what onDone eventually receives. The previous
     * progress job is cancelled before the new one is stored, and the work runs on the IO
     * dispatcher.
     */
    fun <T> progressDebounced(progress: T, onDone : (T) -> Unit) {
        episodeProgressJob?.cancel()
        episodeProgressJob = CoroutineScope(Dispatchers.IO).launch {
            runProgressDebounced(onDone, progress)
        }
    }

    /**
     * The same cancel-then-launch on IO for completed episodes, using its own job, so progress and
     * completed events do not cancel each other.
     */
    fun <T> completedDebounced(progress: T, onDone : (T) -> Unit) {
        episodeCompletedJob?.cancel()
        episodeCompletedJob = CoroutineScope(Dispatchers.IO).launch {
            runCompletedDebounced(onDone, progress)
        }
    }

    /**
     * The same pattern for single schedules, stored in scheduleJob.
     */
    fun <T> scheduleDebounced(progress: T, onDone : (T) -> Unit) {
        scheduleJob?.cancel()
        scheduleJob = CoroutineScope(Dispatchers.IO).launch {
            runScheduleDebounced(onDone, progress)
        }
    }

    /**
     * The same pattern for schedule lists, kept separate from scheduleJob, so the two schedule
     * kinds do not cancel each other.
     */
    fun <T> scheduleListDebounced(progress: T, onDone : (T) -> Unit) {
        scheduleListJob?.cancel()
        scheduleListJob = CoroutineScope(Dispatchers.IO).launch {
            runScheduleListDebounced(onDone, progress)
        }
    }

    /**
     * The same pattern for channel metadata, stored in channelJob.
     */
    fun <T> channelDebounced(progress: T, onDone : (T) -> Unit) {
        channelJob?.cancel()
        channelJob = CoroutineScope(Dispatchers.IO).launch {
            runChannelDebounced(onDone, progress)
        }
    }

    /**
     * Each run hands the callback and its snapshot to a new ProgressDebouncer and suspends in
     * debounce(), where cancelling the job can interrupt it.
     */
    private suspend fun <T> runProgressDebounced(onDone: (T) -> Unit, progress: T) =
        ProgressDebouncer(onDone, progress).debounce()

    /**
     * Hands the callback and its snapshot to a new CompletedDebouncer.
     */
    private suspend fun <T> runCompletedDebounced(onDone: (T) -> Unit, progress: T) =
        CompletedDebouncer(onDone, progress).debounce()

    /**
     * Hands the callback and its snapshot to a new ChannelDebouncer.
     */
    private suspend fun <T> runChannelDebounced(onDone: (T) -> Unit, progress: T) =
        ChannelDebouncer(onDone, progress).debounce()

    /**
     * Passes this repository, the full channel map and the channel that changed to a
     * ChannelChangeNotifier.
     */
    private fun notifyChannelChanged(map: Map<Int, FirebaseData>, data: FirebaseData) =
        ChannelChangeNotifier(this, map, data).notifyListeners()

    /**
     * Passes this repository and the full schedule map to a ScheduleChangeNotifier.
     */
    private fun notifySchedule(map: Map<Int, FirebaseScheduleData>) =
        ScheduleChangeNotifier(this, map).notifyListeners()

    /**
     * Passes the progress map and the episode id from the database key, still as a String, to an
     * EpisodeProgressNotifier.
     */
    private fun notifyProgress(map: Map<Int, PodcastProgress>, episodeId: String) =
        EpisodeProgressNotifier(this, map, episodeId).notifyListeners()

    /**
     * Passes the completed map and the episode id from the database key to an
     * EpisodeCompletedNotifier.
     */
    private fun notifyCompleted(map: Map<Int, PodcastProgress>, episodeId: String) =
        EpisodeCompletedNotifier(this, map, episodeId).notifyListeners()

    /**
     * Hands the newly added audience listener and this repository to an AudienceMetadataNotifier.
     */
    private fun runSubscribeToAudienceMetadata(addListener: FirebaseSubscribedAudienceEventListener) =
        AudienceMetadataNotifier(addListener, this).notifyAudienceChanged()
}
