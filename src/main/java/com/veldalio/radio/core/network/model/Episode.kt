/*
 * Holds one podcast episode with every field nullable and defaulting to null, so partial data can
 * still form an instance. toEncodedUrl flattens the episode into "key=value" pairs joined by "&".
 * toNavigationPath uses reflection to build a "name={name}" template from the class's member
 * properties. The two are independent: the encoded string uses its own keys such as "date" and
 * "image", which do not match the property names that the template uses.
 */
package com.veldalio.radio.core.network.model

import android.net.Uri
import org.jsoup.Jsoup
import kotlin.reflect.full.memberProperties

data class Episode(
    val description: String? = null,
    val durationFormatted: String? = null,
    val duration: Int? = null,
    val fileSize: Int? = null,
    val id: Int? = null,
    val podcastId: Int? = null,
    var podcastTitle: String? = null,
    val publishedDate: String? = null,
    val publishedDateFormatted: String? = null,
    val publishedDateFriendly: String? = null,
    val timeStamp: String? = null,
    val title: String? = null,
    val type: String? = null,
    val url: String? = null,
    var imageUrl: String? = null,
    var inHouse: Boolean? = null,
    var inHouseId: Int? = null,
    var enrichedAdMetadata: Boolean? = null,
    val shareUrl: String? = null
){
    /**
     * Text values go through Uri.encode so an "&" or "=" inside them cannot split a pair; id and
     * duration are inserted without encoding.
     */
    fun toEncodedUrl(): String {
        val encodedTitle = Uri.encode(title)
        val encodedPodcastTitle = Uri.encode(podcastTitle)
        // Jsoup reduces description HTML to its plain text before encoding, so "<p>Hi</p>" becomes
        // "Hi"; a null description gives an empty value.
        val encodedDescription = Uri.encode(this.description?.let { Jsoup.parse(it).text() } ?: "")
        val encodedPublishedDate = Uri.encode(this.publishedDate)
        val encodedImageUrl = Uri.encode(imageUrl ?: "")
        val encodedUrl = Uri.encode(this.url ?: "")
        // A missing flag becomes false, and a missing podcastId, inHouseId or fileSize becomes -1.
        val encodedIsAdValue = this.enrichedAdMetadata ?: false
        val encodedPodcastId = this.podcastId ?: -1
        val encodedInHouseId = this.inHouseId ?: -1
        val encodedTimeStamp = Uri.encode(this.timeStamp)
        val encodedFileSize = this.fileSize ?: -1
        val encodedType = Uri.encode(this.type)
        val encodedShareUrl = Uri.encode(this.shareUrl)
        // This is the only optional key: the pair is appended only when publishedDateFriendly is
        // non-null and is absent otherwise.
        val encodedPublishedDateFriendly = this.publishedDateFriendly?.let { "&dateFriendly=${Uri.encode(it)}" } ?: ""
        val encodedString = "id=${this.id}&title=${encodedTitle}" +
                "&podcastTitle=${encodedPodcastTitle}&description=${encodedDescription}" +
                "&date=${encodedPublishedDate}&duration=${this.duration}&image=${encodedImageUrl}" +
                "&url=${encodedUrl}&enrichedAdMetadata=${encodedIsAdValue}&podcastId=${encodedPodcastId}&inHouseId=${encodedInHouseId}&timeStamp=${encodedTimeStamp}&fileSize=${encodedFileSize}&type=${encodedType}&shareUrl=${encodedShareUrl}${encodedPublishedDateFriendly}"
        return encodedString
    }

    // Builds a "name={name}&..." argument template from all member properties.
    fun toNavigationPath(): String {
        var navPath = ""
        Episode::class.memberProperties.forEachIndexed { index, property ->
            val separator = if (Episode::class.memberProperties.size - 1 != index) "&" else ""
            val addition = "${property.name}={${property.name}}$separator"
            navPath += addition
        }
        return navPath
    }}
