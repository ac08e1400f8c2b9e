/*
 * Sealed root with no members; Success in this package extends it.
 */
package com.veldalio.radio.player.song

sealed class SongEngagementState
