/*
 * Stateless singleton podcast progress state for the failure case.
 */
package com.veldalio.radio.core.sealed

data object PodcastFailed : PodcastProgressStatusState()
