/*
 * Stateless singleton podcast progress state for the unknown case.
 */
package com.veldalio.radio.core.sealed

data object PodcastUnknown : PodcastProgressStatusState()
