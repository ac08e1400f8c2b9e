package com.veldalio.radio.player.bus

import com.veldalio.radio.player.bus.model.EventBusMetadataEvent

/**
 * Publishing side only; how subscribers receive events is left to implementations.
 */
interface EventBus {

    /**
     * Produces an event to be broadcasted to any subscribers
     *
     * @param event The event to broadcast
     */
    suspend fun produceEvent(event: EventBusMetadataEvent)
}
