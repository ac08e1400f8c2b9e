/*
 * Sealed base for song engagement states, whose subclasses must sit in this package and module.
 */
package com.veldalio.radio.core.sealed.engagement.player

sealed class SongEngagementState
