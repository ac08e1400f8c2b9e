/*
 * Sealed root of profile states; `Success` holds a nullable `Profile`.
 */
package com.veldalio.radio.core.sealed

sealed class ProfileStatusState
