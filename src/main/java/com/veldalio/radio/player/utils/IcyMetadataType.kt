/*
 * Five content kinds stream metadata can mark: program, commercial, music, news, none.
 */
package com.veldalio.radio.player.utils

enum class IcyMetadataType {
    PROGRAM,
    COMMERCIAL,
    MUSIC,
    NEWS,
    NONE
}
