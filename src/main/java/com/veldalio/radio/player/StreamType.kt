/*
 * Five stream type constants, whose ordinals follow declaration order.
 */
package com.veldalio.radio.player

enum class StreamType {
    HIGH_MP3, MEDIUM_MP3, LOW_AAC, MEDIUM_AAC, HIGH_ACC
}
