/*
 * Reads and writes one signed-in user's data in a Firebase Realtime Database tree under
 * users/<uid>. It also reads a channel schedule node. Each user path is built from the uid the
 * authenticator resolves. Suspend readers await a single snapshot, then map it to a model class or
 * split a comma-joined string; they return null, false or empty when no uid is found.
 * Fire-and-forget writers launch on a fresh IO scope, bound the work by 30 seconds and swallow any
 * exception. Several suspend writers instead await the write under the same timeout and report the
 * outcome as a Boolean. Channels, audiences and followed podcasts are each stored as one
 * comma-separated string, so reads split it and writes join it.
 */
package com.veldalio.radio.core.firebase.repository

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.media3.common.util.Util
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.veldalio.radio.core.database.AppSettingsData
import com.veldalio.radio.core.firebase.utils.awaitsSingle
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.Profile
import com.veldalio.radio.core.models.classes.ProfileWithoutEmail
import com.veldalio.radio.core.models.classes.engagement.SongEngagementModel
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.persistent.PersistentGuidStorage
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.tasks.await

/**
 * authenticator and database are internal so the writer classes in this package can resolve the
 * uid and build references through an instance of this class.
 */
class FirebaseRepositoryImpl(
    private val context: Context,
    internal val authenticator: FirebaseAuthenticator,
    internal val database: FirebaseDatabase,
    private val persistentGuidStorage: PersistentGuidStorage,
    private val appSettingsData: AppSettingsData,
    private val prefs: DataStore<Preferences>
) : FirebaseRepository {

    init {
        CoroutineScope(Dispatchers.IO).launch {
            val uid = authenticator.findUid()
            database.getReference("users/$uid").addListenerForSingleValueEvent(
                object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                    }

                    override fun onCancelled(error: DatabaseError) {
                    }
                }
            )
        }
    }

    /**
     * Visits the children of schedule/channel_<id>/current in snapshot order and returns the first
     * one that itself has a "current" child, mapped to FirebaseScheduleData. The return inside
     * forEach leaves the whole function. The result is null when there is no snapshot or no child
     * matches.
     */
    override suspend fun getScheduledActiveProgramFromChannelId(channelId: Int): FirebaseScheduleData? {
        val ref =
            database.getReference("schedule/channel_$channelId/current")
        val snapshot = ref.awaitsSingle()
        snapshot?.children?.forEach { child ->
            if (child.hasChild("current")) {
                return child.getValue(FirebaseScheduleData::class.java)
            }
        }
        return null
    }

    override suspend fun getUserProfileOnce(): Profile? {
        val uid = authenticator.findUid() ?: return null
        val ref = database.getReference("users/$uid/profile")
        return ref.awaitsSingle()?.getValue(Profile::class.java)
    }

    override suspend fun getSubscribedChannels(): List<String> {
        val uid = authenticator.findUid() ?: return emptyList()
        val ref = database.getReference("users/$uid/channels")
        // The stored value is split on commas without trimming, so "1,2" gives ["1", "2"] while
        // "1, 2" gives ["1", " 2"].
        return ref.awaitsSingle()?.let { it.value.toString().split(",") } ?: emptyList()
    }

    override suspend fun getDeveloperMode(): Boolean {
        val uid = authenticator.findUid() ?: return false
        val ref = database.getReference("users/$uid/developer")
        // Only the presence of a value decides the result: any stored value, including false or 0,
        // yields true, and a missing node yields false.
        return ref.awaitsSingle()?.value != null
    }

    /**
     * Builds a full Profile from the email-less one plus the given email and replaces
     * users/<uid>/profile with it, so children outside Profile's serialised fields are dropped.
     */
    override fun updateUserProfile(profile: ProfileWithoutEmail, email: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The 30-second bound covers the uid lookup and the call to setValue. The returned
                // Task is not awaited, so a slow or failed server write neither trips the timeout
                // nor reaches the catch.
                withTimeout(30000L) {
                    this.async {
                        authenticator.findUid()?.let { uid ->
                            database.getReference("users/$uid/profile").setValue(
                                Profile(
                                    birthDate = profile.birthDate,
                                    email = email,
                                    firstName = profile.firstName,
                                    gender = profile.gender,
                                    lastName = profile.lastName,
                                    postCode = profile.postCode
                                )
                            )
                        }
                    }.await()
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Replaces the whole profile node with profile, using the same launch, timeout and catch-all
     * pattern as updateUserProfile.
     */
    override fun writeToUserProfile(profile: Profile, currentUser: FirebaseUser) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                withTimeout(30000L) {
                    async {
                        authenticator.findUid()?.let { uid ->
                            database.getReference("users/$uid/profile").setValue(profile)
                        }
                    }.await()
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Sets only profile/email and leaves the node's other children in place, unlike the two
     * whole-profile writers above.
     */
    override fun writeToUserProfileOnlyEmailWhenCreationOfAccount(email: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                withTimeout(30000L) {
                    async {
                        authenticator.findUid()?.let { uid ->
                            database.getReference("users/$uid/profile/email").setValue(
                                email
                            )
                        }
                    }.await()
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * A null milliseconds removes the episode's entry, since setting null deletes a node.
     * writeToUserPodcastStoppedAtWithRespond is the awaited variant.
     */
    override fun writeToUserPodcastStoppedAt(milliseconds: Long?, episodeId: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                withTimeout(30000L) {
                    this.async {
                        authenticator.findUid()?.let { uid ->
                            database.getReference("users/$uid/podcastStoppedAt/$episodeId").setValue(
                                milliseconds
                            )
                        }
                    }.await()
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Only enabled ids are kept and joined in the map's iteration order, e.g. {1=true, 2=false,
     * 5=true} gives "1,5". With none enabled, an empty string is stored rather than the node being
     * deleted.
     */
    override fun writeInterest(status: Map<Int, Boolean>) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                withTimeout(30000L) {
                    this.async {
                        authenticator.findUid()?.let {
                            database.getReference("users/$it/audiences")
                                .setValue(status.filterValues { enabled -> enabled }.keys.joinToString(","))
                        }
                    }.await()
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Replaces the whole channel list, e.g. ["3", "8"] is stored as "3,8"; an empty list stores an
     * empty string.
     */
    override fun writeSubscribeChannels(listOfSubscribers: List<String>) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                withTimeout(30000L) {
                    this.async {
                        authenticator.findUid()?.let {
                            database.getReference("users/$it/channels")
                                .setValue(listOfSubscribers.joinToString(","))
                        }
                    }.await()
                }
            } catch (_: Exception) {
            }
        }
    }

    override fun setPollHelpToBeBetter(questionPreference: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                withTimeout(30000L) {
                    this.async {
                        authenticator.findUid()?.let {
                            database.getReference("users/$it/pollHelpToBeBetter")
                                .setValue(questionPreference)
                        }
                    }.await()
                }
            } catch (_: Exception) {
            }
        }
    }

    override suspend fun getUserPodcastEpisodeTime(episodeId: Int): PodcastProgress? {
        val uid = authenticator.findUid() ?: return null
        val ref = database.getReference("users/$uid/podcastProgress/$episodeId")
        return ref.awaitsSingle()?.getValue(PodcastProgress::class.java)
    }

    /**
     * Builds a map from episode id to progress, read from the podcastProgress children.
     */
    override suspend fun getUserPodcastEpisodesTime(): Map<Int, PodcastProgress?>? {
        val uid = authenticator.findUid() ?: return null
        val ref = database.getReference("users/$uid/podcastProgress")
        return ref.awaitsSingle()?.let {
            buildMap {
                it.children.forEach { child ->
                    val key = child.key?.toIntOrNull()
                    // Keys are episode ids stored as strings; a key that is not an integer, such
                    // as "abc", is skipped rather than failing the whole read.
                    if (key != null) {
                        put(key, child.getValue(PodcastProgress::class.java))
                    }
                }
            }
        }
    }

    override suspend fun refreshUserPodcastEpisodeTime() {
        val uid = authenticator.findUid() ?: return
        val podcastProgress = database.getReference("users/$uid/podcastProgress")
        val followedPodcasts = database.getReference("users/$uid/podcasts")
        // Both reads are awaited one after the other and their results are discarded. A failed
        // read throws out of this function through await.
        podcastProgress.get().await()
        followedPodcasts.get().await()
    }

    /**
     * Same mapping as getUserPodcastEpisodesTime, but over podcastCompleted, where markAsCompleted
     * writes entries and unMarkCompleted deletes them.
     */
    override suspend fun getUserCompletedPodcastEpisodesTime(): Map<Int, PodcastProgress?>? {
        val uid = authenticator.findUid() ?: return null
        val ref = database.getReference("users/$uid/podcastCompleted")
        return ref.awaitsSingle()?.let {
            buildMap {
                it.children.forEach { child ->
                    val key = child.key?.toIntOrNull()
                    if (key != null) {
                        put(key, child.getValue(PodcastProgress::class.java))
                    }
                }
            }
        }
    }

    override suspend fun writeFollowedPodcast(id: String, follow: Boolean) {
        val uid = authenticator.findUid() ?: return
        val ref = database.getReference("users/$uid/podcasts")
        // Spaces are stripped before splitting, so a stored "12, 34" is handled as ["12", "34"]
        // and rewritten without spaces.
        val allPodcasts = ref.awaitsSingle()?.value?.toString()?.replace(" ", "")?.split(",")?.toMutableList()
        // With stored "12,34": unfollowing "34" writes "12", and following "56" writes "12,34,56".
        // Unfollowing the only id deletes the node. Following an id already present, or
        // unfollowing with nothing stored, writes nothing. None of these setValue calls is
        // awaited.
        when {
            allPodcasts != null && allPodcasts.contains(id) && !follow -> {
                // remove drops only the first matching entry, so a duplicated id leaves one copy
                // behind.
                allPodcasts.remove(id)
                if (allPodcasts.isNotEmpty()) {
                    ref.setValue(allPodcasts.joinToString(","))
                } else {
                    ref.setValue(null)
                }
            }
            allPodcasts != null && !allPodcasts.contains(id) && follow -> {
                allPodcasts.add(id)
                ref.setValue(allPodcasts.joinToString(","))
            }
            allPodcasts == null && follow -> ref.setValue(id)
        }
    }

    override suspend fun getSubscribedAudience(): List<String>? {
        val uid = authenticator.findUid() ?: return null
        val ref = database.getReference("users/$uid/audiences")
        val snapshot = ref.awaitsSingle()
        // Unlike getSubscribedChannels, a missing value gives null instead of being split; items
        // are not trimmed.
        return if (snapshot?.value != null) {
            snapshot.value.toString().split(",")
        } else {
            null
        }
    }

    override suspend fun getFavoritePodcastOnce(): List<String>? {
        val uid = authenticator.findUid() ?: return null
        val ref = database.getReference("users/$uid/podcasts")
        // Unlike writeFollowedPodcast, spaces are not stripped here, so "12, 34" gives ["12", "
        // 34"].
        return ref.awaitsSingle()?.value?.toString()?.split(",")
    }

    override suspend fun getIdToken(): Task<GetTokenResult>? {
        // Goes straight to the Firebase auth singleton rather than the authenticator. Passing true
        // forces a token refresh, and the result is null when no user is signed in.
        return Firebase.auth.currentUser?.getIdToken(true)
    }

    /**
     * Stores the token under fcmTokens/<guid>, so each guid keeps its own entry. Nothing is
     * written unless there is both a uid and a non-blank guid.
     */
    override suspend fun writeFcmToken(token: String) {
        val uid = authenticator.findUid()
        val guid = persistentGuidStorage.getGuidId()
        if (uid != null && guid.isNotBlank()) {
            val ref = database.getReference("users/$uid/fcmTokens")
            // The three children are written by separate setValue calls that are not awaited, and
            // any other children of the guid entry are left untouched.
            ref.child(guid).child("timestamp").setValue(getTimeStamp())
            ref.child(guid).child("token").setValue(token)

            // The app name has its spaces turned into underscores before it goes to Media3's user
            // agent builder, e.g. "Radio App" becomes "Radio_App".
            val userAgent = Util.getUserAgent(context, appSettingsData.appName.replace(" ", "_"))
            ref.child(guid).child("userAgent").setValue(userAgent)

        }
    }

    /**
     * Overwrites notifications/<guid> with one snapshot of system and in-app notification state;
     * it is skipped without a uid or a non-blank guid.
     */
    override suspend fun writeNotificationStatus() {
        val uid = authenticator.findUid()
        val guid = persistentGuidStorage.getGuidId()
        if (uid == null || guid.isBlank()) return

        val ref = database.getReference("users/$uid/notifications")
        var notificationChannels =
            NotificationManagerCompat.from(context)

        // A lookup gives null when the channel does not exist or channels are unsupported. A null
        // importance compares unequal to IMPORTANCE_NONE, so a missing channel is reported as
        // enabled.
        val newsChannel: NotificationChannel? = notificationChannels.getNotificationChannel("newsbreak")
        val podcastChannel: NotificationChannel? = notificationChannels.getNotificationChannel("podcast")
        val breakingNewsChannel: NotificationChannel? = notificationChannels.getNotificationChannel("url")
        val messagingChannel: NotificationChannel? = notificationChannels.getNotificationChannel("message")
        val fcmChannel: NotificationChannel? =
            notificationChannels.getNotificationChannel("fcm_fallback_notification_channel")

        // newsbreak and podcast also need the stored in-app preference, which defaults to false,
        // so each is true only when both the preference and its channel allow it.
        val newsPreference = getNewsBoolean()
        val podcastPreference = getPodcastBoolean()

        ref.child(guid).setValue(
            FirebaseNotification(
                global = notificationChannels.areNotificationsEnabled(),
                newsbreak = if (newsPreference) {
                    newsChannel?.importance != NotificationManager.IMPORTANCE_NONE
                } else {
                    false
                },
                podcast = if (podcastPreference) {
                    podcastChannel?.importance != NotificationManager.IMPORTANCE_NONE
                } else {
                    false
                },
                url = breakingNewsChannel?.importance != NotificationManager.IMPORTANCE_NONE,
                message = messagingChannel?.importance != NotificationManager.IMPORTANCE_NONE,
                miscellaneous = fcmChannel?.importance != NotificationManager.IMPORTANCE_NONE
            )
        )

    }


    /**
     * The 'Z' is quoted, so it is printed as a literal letter rather than a zone offset. The time
     * itself is formatted in the formatter's time zone, which is set to UTC.
     */
    val dateFormatter =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.forLanguageTag("nb")).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Takes only the first DataStore emission; an empty flow and an absent key both give false.
     */
    private suspend fun getNewsBoolean(): Boolean {
        return prefs.data.firstOrNull()?.get(AppDataStore.NEWS_PREFERENCE) ?: false
    }

    private suspend fun getPodcastBoolean(): Boolean {
        return prefs.data.firstOrNull()?.get(AppDataStore.PODCAST_PREFERENCE) ?: false
    }

    /**
     * Unlike writeFollowedPodcast, items are not trimmed, and removing the last id stores an empty
     * string instead of deleting the node. For example, stored "3,7" with a delete of "7" writes
     * "3", and then a delete of "3" writes "".
     */
    override suspend fun writeToOneSubscribedChannel(id: String, delete: Boolean) {
        val uid = authenticator.findUid() ?: return
        val ref = database.getReference("users/$uid/channels")
        val allSubscribedChannels = ref.awaitsSingle()?.value?.toString().orEmpty()
        // When nothing usable is stored, a subscribe writes the id alone as the new list.
        if (allSubscribedChannels.isNotBlank()) {
            val oldValue = allSubscribedChannels.split(",").toMutableList()

            // Adding an id that is already present, or removing one that is absent, writes
            // nothing.
            if (!delete) {
                if (!oldValue.contains(id)) {
                    oldValue.add(id)
                    ref.setValue(oldValue.joinToString(","))
                }
            } else {
                if (oldValue.contains(id)) {
                    oldValue.remove(id)
                    ref.setValue(oldValue.joinToString(","))
                }
            }
            Log.i("SubscribedChannelLOL", oldValue.size.toString())
        } else if (!delete) {
            ref.setValue(id)
        }
    }

    /**
     * Waits for the write to accountClosed to finish and returns true. The result is false only
     * after 30 seconds pass. Only the timeout is caught, so a failed write throws out of await to
     * the caller.
     */
    override suspend fun setDeleteFlag(isAccountDeleted: Boolean): Boolean {
        val uid = authenticator.findUid() ?: return false
        val ref = database.getReference("users/$uid/accountClosed")
        return try {
            withTimeout(30000L) {
                async {
                    ref.setValue(isAccountDeleted).await()
                    true
                }.await()
            }
        } catch (e: TimeoutCancellationException) {
            false
        }
    }

    /**
     * Deletes the episode's podcastCompleted entry by setting null, with the same result rules as
     * setDeleteFlag. The result is false without a uid.
     */
    override suspend fun unMarkCompleted(episodeId: Int): Boolean {
        authenticator.findUid()?.let { uid ->
            val ref = database.getReference("users/$uid/podcastCompleted/$episodeId")
            return try {
                withTimeout(30000L) {
                    async {
                        ref.setValue(null).await()
                        true
                    }.await()
                }
            } catch (e: TimeoutCancellationException) {
                false
            }
        }
        return false
    }

    override suspend fun markAsCompleted(episodeId: Int): Boolean {
        val uid = authenticator.findUid()
        // Formatted with dateFormatter, so the time is UTC with a literal Z, unlike getTimeStamp's
        // local time with a numeric offset.
        val date = dateFormatter.format(Date(System.currentTimeMillis()))
        if (uid != null) {
            val ref =
                database.getReference("users/$uid/podcastCompleted/$episodeId")
            return try {
                withTimeout(30000L) {
                    async {
                        // Stored as the readers read a completion: {progress, timestamp}, here without a position.
                        ref.setValue(PodcastProgress(timestamp = date)).await()
                        true
                    }.await()
                }
            } catch (e: TimeoutCancellationException) {
                false
            }
        }
        return false
    }

    /**
     * Awaited variant of writeToUserPodcastStoppedAt: null milliseconds deletes the entry, and the
     * Boolean follows setDeleteFlag's rules.
     */
    override suspend fun writeToUserPodcastStoppedAtWithRespond(milliseconds: Long?, episodeId: Int): Boolean {
        val uid = authenticator.findUid()
        if (uid != null) {
            val ref =
                database.getReference("users/$uid/podcastStoppedAt/$episodeId")
            return try {
                withTimeout(30000L) {
                    async {
                        ref.setValue(milliseconds).await()
                        true
                    }.await()
                }
            } catch (e: TimeoutCancellationException) {
                false
            }
        }
        return false
    }

    /**
     * Removes only profile/firstName. A timeout ends the call quietly, while a failed removal
     * throws to the caller.
     */
    override suspend fun deleteFirstName() {
        val uid = authenticator.findUid() ?: return
        val ref = database.getReference("users/$uid/profile/firstName")
        try {
            withTimeout(30000L) {
                async {
                    ref.removeValue().await()
                }.await()
            }
        } catch (_: TimeoutCancellationException) {
        }
    }

    /**
     * Stores any value, zero included, whereas SongEngagementWriter clears the entry for zero.
     */
    override suspend fun writeSongEngagement(musicId: String, value: Int) {
        val uid = authenticator.findUid() ?: return
        val ref = database.getReference("users/$uid/engagement/$musicId")
        try {
            withTimeout(30000L) {
                async {
                    // Stored as {timestamp, value}, the shape the song engagement reader maps.
                    ref.setValue(SongEngagementModel(getTimeStamp(), value)).await()
                }.await()
            }
        } catch (_: TimeoutCancellationException) {
        }
    }
}

/**
 * Formats the current time in the device's default time zone; the unquoted Z prints a numeric
 * offset such as +0100. A new formatter is built on each call, so callers share no formatter
 * state.
 */
internal fun getTimeStamp(): String {
    val sdf = java.text.SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        java.util.Locale.forLanguageTag("nb")
    )
    return sdf.format(java.util.Date(System.currentTimeMillis()))
}
