/*
 * Holds a podcast as decoded from the network, plus a helper that flattens some of its fields into
 * an ampersand-joined query string.
 */
package com.veldalio.radio.core.network.model

import android.net.Uri
import org.jsoup.Jsoup

data class Podcast(
    val id: Int?,
    var title: String?,
    var author: String?,
    val channelId: String?,
    val copyright: String?,
    val description: String?,
    var endpoint: String?,
    var imageUrl: String?,
    var enrichedAdMetadata: Boolean?,
    val items: List<Episode>?,
    val lastPublishedItem: String?,
    val link: String?,
    val numberOfItems: Int?,
    var subTitle: String?,
    val timeStamp: String?,
    val timeStampFormatted: String?
) {

    /**
     * Emits id, title, description, image, endpoint, author and numberOfItems in that fixed order,
     * percent-encoding each text value so reserved characters cannot split pairs; a null id or
     * count prints as the text null.
     */
    fun toEncodedUrl(): String {
        val idPart = "id=${id}"
        val titlePart = "title=${Uri.encode(title)}"
        // Jsoup drops HTML markup, keeping only the visible text before it is encoded.
        val descriptionPart = "description=${Uri.encode(Jsoup.parse(description ?: "").text())}"
        val imagePart = "image=${Uri.encode(imageUrl ?: "")}" // Ensure no nested & query parameters
        val endpointPart = "endpoint=${Uri.encode(endpoint?: "")}"
        val authorPart = "author=${Uri.encode(author ?: "")}"
        val numberOfItemsPart = "numberOfItems=${numberOfItems}"

        val parameters = listOf(idPart, titlePart, descriptionPart, imagePart, endpointPart, authorPart, numberOfItemsPart)

        val queryString = parameters.joinToString("&")

        return "$queryString"
    }
}
