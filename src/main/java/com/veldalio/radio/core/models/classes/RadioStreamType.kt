/*
 * Pairs a stream format with a quality label, and getStreamUrl requires both to match.
 */
package com.veldalio.radio.core.models.classes

enum class RadioStreamType(val type: String = "mp3", val quality: String) {
    MEDIUM("mp3", "medium"),
    HIGH("mp3", "high")
}
