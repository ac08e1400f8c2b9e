/*
 * As a fun interface, a lambda can implement it; interests arrive as a list of Strings.
 */
package com.veldalio.radio.core.repositories

fun interface FirebaseSubscribedInterestEventListener {
    fun onInterestChanged(interests: List<String>)
}
