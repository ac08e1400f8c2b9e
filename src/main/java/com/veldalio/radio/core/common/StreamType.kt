/*
 * Codec and quality choices that the stream setting resolves to when a channel URL is picked.
 */
package com.veldalio.radio.core.common

enum class StreamType {
    HIGH_MP3,
    MEDIUM_MP3,

    LOW_AAC,
    MEDIUM_AAC,
    HIGH_ACC,
}
