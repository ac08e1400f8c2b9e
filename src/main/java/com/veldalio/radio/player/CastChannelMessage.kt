package com.veldalio.radio.player

import com.google.android.gms.cast.framework.CastSession

/**
 *
 * Sends message to the cast channel
 *
 * @property castSession
 * @property jsonChannel
 */
class CastChannelMessage(private val castSession: CastSession?, private val jsonChannel: String) {

    fun run(){
        // Nothing is sent without a cast session; the namespace must match the receiver's custom
        // channel.
        castSession?.sendMessage("urn:x-cast:com.veldalio.radio.p4.media", jsonChannel)
    }
}
