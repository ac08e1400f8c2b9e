/*
 * Declares the single entry point through which a consumer receives metadata events.
 */
package com.veldalio.radio.player.bus.managers

import com.veldalio.radio.player.bus.model.EventBusMetadataEvent

interface MetadataManager {

    /**
     * Handles metadata events
     */
    fun handleMetadata(event: EventBusMetadataEvent)
}
