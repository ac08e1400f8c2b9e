/*
 * Declares Firestore reads and writes for episode completion and stopped-at positions, subscribed
 * channels and audience, followed podcasts, song engagement, interests, profile fields, the FCM
 * token, notification status, developer mode and the ID token. Every non-suspend member returns
 * Unit, so those writes give callers no result to check. Suspend members can return a Boolean, a
 * nullable value or Unit.
 */
package com.veldalio.radio.core.repositories

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.models.classes.Profile
import com.veldalio.radio.core.models.classes.ProfileWithoutEmail

/**
 * Interface för repo. för metodsignaturer för firestore
 */
interface FirebaseRepository {
    suspend fun markAsCompleted(episodeId: Int): Boolean
    suspend fun setDeleteFlag(isAccountDeleted: Boolean): Boolean

    /**
     * Counterpart of markAsCompleted for the same episode id; both report their outcome as a
     * Boolean.
     */
    suspend fun unMarkCompleted(episodeId: Int): Boolean

    /**
     * Returns a nullable list, while getSubscribedChannels returns a non-null list of Strings.
     */
    suspend fun getSubscribedAudience(): List<String>?
    suspend fun getUserPodcastEpisodeTime(episodeId: Int): PodcastProgress?
    suspend fun refreshUserPodcastEpisodeTime()
    fun writeSubscribeChannels(listOfSubscribers: List<String>)
    fun writeToUserPodcastStoppedAt(milliseconds: Long?, episodeId: Int)
    /**
     * Takes the same nullable milliseconds and episode id as writeToUserPodcastStoppedAt, but
     * suspends and returns a Boolean instead of Unit.
     */
    suspend fun writeToUserPodcastStoppedAtWithRespond(milliseconds: Long?, episodeId: Int): Boolean
    suspend fun writeSongEngagement(musicId: String, value: Int)
    suspend fun getSubscribedChannels(): List<String>
    /**
     * delete defaults to false, so writeToOneSubscribedChannel(id) is the same call as passing
     * delete = false.
     */
    suspend fun writeToOneSubscribedChannel(id: String, delete: Boolean = false)
    suspend fun getFavoritePodcastOnce(): List<String>?
    suspend fun getUserPodcastEpisodesTime(): Map<Int, PodcastProgress?>?
    suspend fun getUserCompletedPodcastEpisodesTime(): Map<Int, PodcastProgress?>?
    suspend fun writeFollowedPodcast(id: String, follow: Boolean)

    suspend fun getScheduledActiveProgramFromChannelId(channelId: Int): FirebaseScheduleData?
    suspend fun writeNotificationStatus()
    fun writeInterest(status: Map<Int, Boolean>)
    fun writeToUserProfileOnlyEmailWhenCreationOfAccount(email: String)

    fun updateUserProfile(profile: ProfileWithoutEmail, email: String)
    fun setPollHelpToBeBetter(questionPreference: Boolean)
    fun writeToUserProfile(profile: Profile, currentUser: FirebaseUser)
    suspend fun getUserProfileOnce(): Profile?

    suspend fun writeFcmToken(token: String)
    suspend fun deleteFirstName()

    suspend fun getDeveloperMode(): Boolean
    /**
     * The Task is null when nobody is signed in, so check it before use.
     */
    suspend fun getIdToken(): Task<GetTokenResult>?

}
