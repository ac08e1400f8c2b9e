/*
 * Signed-out auth singleton; as a plain object, its `toString` is the default.
 */
package com.veldalio.radio.core.sealed

object UserSignedOut : FirebaseAuthUserState()
