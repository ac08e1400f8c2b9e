/*
 * Receives the channel map and a nullable changed id; it is not a fun interface, so implement it
 * with an object.
 */
package com.veldalio.radio.core.repositories

import com.veldalio.radio.core.models.classes.FirebaseData

interface FirebaseSubscribedChannelEventListener {
    fun onChannelChanged(channelMap: Map<Int, FirebaseData>, channelIdChanged: Int?)
}
