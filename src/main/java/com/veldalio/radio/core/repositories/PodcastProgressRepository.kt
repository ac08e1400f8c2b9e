/*
 * Reads progress by String id, completed and progression lists as id and PodcastProgress pairs,
 * and favorites as Strings.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.PodcastProgress
import kotlin.Pair

interface PodcastProgressRepository {
    suspend fun getProgress(id: String): PodcastProgress?
    suspend fun getCompletedList(): List<Pair<String, PodcastProgress>>
    suspend fun getProgressionList(): List<Pair<String, PodcastProgress>>
    suspend fun getFavoriteList(): List<String>
}
