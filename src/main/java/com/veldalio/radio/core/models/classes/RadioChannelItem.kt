/*
 * Describes a radio channel and picks image or stream URLs from its nullable lists by matching
 * enum strings.
 */
package com.veldalio.radio.core.models.classes

class RadioChannelItem(
    val id: Int?,
    val name: String?,
    val images: List<Image>?,
    val mainColor: String?,
    val streams: List<Stream>?,
    val timeStamp: String?,
    val nielsenProperties: NielsenProperties?
) {

    /*
    * quality is appended to the image url as a query string, e.g. "?h=200"
    * */
    fun getImageUrl(imageType: RadioChannelImageType, quality: String = "?h=200"): String {
        // Takes the first image whose type matches and appends quality, so url "a.png" becomes
        // "a.png?h=200"; a null list, no match or null url gives an empty string.
        return images?.find { it.type == imageType.type }?.url?.plus(quality) ?: ""
    }

    fun getStreamUrl(streamType: RadioStreamType): String {
        // Both type and quality must match, so HIGH picks only an mp3 stream tagged "high"; a null
        // list, no match or null url gives an empty string.
        return streams?.find { it.type == streamType.type && it.quality == streamType.quality }?.url ?: ""
    }
}
