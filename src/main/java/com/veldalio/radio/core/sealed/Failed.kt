package com.veldalio.radio.core.sealed

/**
 * The profile could not be read.
 */
data object Failed : ProfileStatusState()
