/*
 * Reads the signed-in user's podcast progress, completed podcasts and favorites from Firebase
 * Realtime Database, under a per-user path built from auth.findUid(). Each method fetches one
 * snapshot through awaitSingle, then turns its children or its value into PodcastProgress objects
 * or strings. Exceptions raised while converting the data are caught and become nulls, empty lists
 * or skipped entries rather than being thrown. The methods share no state, so any of them can be
 * called in any order.
 */
package com.veldalio.radio.core.firebase.podcast_progress

import com.google.firebase.database.FirebaseDatabase
import com.veldalio.radio.core.firebase.utils.awaitSingle
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.PodcastProgressRepository

class PodcastProgressRepositoryImpl(
    private val database: FirebaseDatabase,
    private val auth: FirebaseAuthenticator
) : PodcastProgressRepository {

    override suspend fun getProgressionList(): List<Pair<String,PodcastProgress>> {

        val reference = database.getReference("users/${auth.findUid()}/podcastProgress")
        val snapshot = reference.awaitSingle()

        return snapshot.children
            .filter {
                val item = try {
                    it.getValue(PodcastProgress::class.java)
                } catch (e: Exception) {
                    null
                }
                item != null && it.key != null
            }
            .map {
                 // The child is parsed a second time here, and the fallback covers that second
                 // parse failing.
                 try {
                    Pair(it.key.toString(), it.getValue(PodcastProgress::class.java)!!)
                } catch (e: Exception) {
                    // Placeholder entry when the value can't be read
                    Pair("0", PodcastProgress())
                }
            }
    }
    override suspend fun getProgress(id:String): PodcastProgress? {

        val reference = database.getReference("users/${auth.findUid()}/podcastProgress/${id}")
        val snapshot = reference.awaitSingle()


         // A missing or unreadable entry yields null instead of an exception.
         return try {
            snapshot!!.getValue(PodcastProgress::class.java)
        } catch (e: Exception) {
            null
        }


    }
    override suspend fun getCompletedList(): List<Pair<String, PodcastProgress>> {

        val reference = database.getReference("users/${auth.findUid()}/podcastCompleted")
        val snapshot = reference.awaitSingle()

        // Same filtering and mapping as getProgressionList, applied to the podcastCompleted node.
        return snapshot.children
            .filter {
                val item = try {
                    it.getValue(PodcastProgress::class.java)
                } catch (e: Exception) {
                    null
                }
                item != null && it.key != null
            }
            .map {
                try {
                    Pair(it.key.toString(), it.getValue(PodcastProgress::class.java)!!)
                } catch (e: Exception) {
                    // Placeholder entry when the value can't be read
                    Pair("0", PodcastProgress())
                }
            }
    }

    override suspend fun getFavoriteList(): List<String> {
        val reference = database.getReference("users/${auth.findUid()}/podcasts")
        val snapshot = reference.awaitSingle()

        return try {
            // Favorites are stored as one comma-separated string, so "a,b" becomes ["a", "b"], and
            // an absent value gives an empty list.
            snapshot!!.getValue(String::class.java)?.split(",") ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
