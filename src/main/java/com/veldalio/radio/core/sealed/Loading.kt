package com.veldalio.radio.core.sealed

/**
 * A signed-in user's profile is being read.
 */
data object Loading : ProfileStatusState()
