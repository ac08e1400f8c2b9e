/*
 * As a fun interface, a lambda taking the updated Profile can implement it.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.Profile

fun interface FirebaseSubscribedProfileEventListener {
    fun onProfileChanged(profile: Profile)
}
