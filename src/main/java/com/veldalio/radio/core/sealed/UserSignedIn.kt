/*
 * Signed-in auth state pairing a nullable uid with a non-null `User`.
 */
package com.veldalio.radio.core.sealed

import com.veldalio.radio.core.models.classes.User

data class UserSignedIn (val uid: String?, val user : User) : FirebaseAuthUserState()
