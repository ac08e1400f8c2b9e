package com.veldalio.radio.core.sealed

/**
 * No user is signed in, so there is no profile.
 */
data object SignedOut : ProfileStatusState()
