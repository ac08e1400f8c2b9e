/*
 * Sealed root for auth user states, extended in this same package.
 */
package com.veldalio.radio.core.sealed

sealed class FirebaseAuthUserState
