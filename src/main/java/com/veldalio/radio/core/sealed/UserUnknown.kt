/*
 * Unknown auth singleton, compared by identity like any Kotlin object.
 */
package com.veldalio.radio.core.sealed

object UserUnknown : FirebaseAuthUserState()
