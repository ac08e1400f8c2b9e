/*
 * Stateless singleton podcast progress state for the loading case.
 */
package com.veldalio.radio.core.sealed

data object PodcastLoading : PodcastProgressStatusState()
