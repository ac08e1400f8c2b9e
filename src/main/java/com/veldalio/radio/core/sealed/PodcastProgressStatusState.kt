/*
 * Sealed root of podcast progress states, so a `when` over them can be exhaustive.
 */
package com.veldalio.radio.core.sealed

sealed class PodcastProgressStatusState
