/*
 * Stateless singleton podcast progress state for a signed-out user.
 */
package com.veldalio.radio.core.sealed

data object PodcastSignedOut : PodcastProgressStatusState()
