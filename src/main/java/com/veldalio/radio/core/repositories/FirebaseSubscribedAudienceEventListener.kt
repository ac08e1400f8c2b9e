/*
 * As a fun interface, a lambda taking the updated audience Strings can implement it.
 */
package com.veldalio.radio.core.repositories

fun interface FirebaseSubscribedAudienceEventListener {
    fun onAudienceChanged(audiences: List<String>)
}
