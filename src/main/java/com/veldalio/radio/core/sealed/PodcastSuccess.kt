/*
 * Carries podcast progress keyed by `Int`, together with a type string.
 */
package com.veldalio.radio.core.sealed

import com.veldalio.radio.core.models.classes.PodcastProgress

data class PodcastSuccess(val podcastProgress : Map<Int, PodcastProgress>, val type : String) : PodcastProgressStatusState()
