package com.veldalio.radio.core.sealed

/**
 * Nothing is known yet about the user or the profile.
 */
data object Unknown : ProfileStatusState()
