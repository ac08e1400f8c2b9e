/*
 * Sends the last played item's JSON to the connected cast receiver on a custom message namespace.
 * Nothing is sent when there is no cast session.
 */
package com.veldalio.radio.player

import com.google.android.gms.cast.framework.CastSession
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata

internal class CastMessageSender(
    val castSession: CastSession?,
    val lastPlayed: PlayableMetadata
) {
    operator fun invoke() {
        // lastPlayed must be a RadioPlayableMetadata; any other type makes this cast throw.
        castSession?.sendMessage("urn:x-cast:com.veldalio.radio.p4.media", (lastPlayed as RadioPlayableMetadata).jsonString)
    }
}
