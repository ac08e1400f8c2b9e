/*
 * Broadcasts metadata events through a shared flow with no replay or buffer. Emitting suspends
 * until current collectors take the event, and an event produced while nobody is collecting is
 * dropped.
 */
package com.veldalio.radio.player.bus

import com.veldalio.radio.player.bus.model.EventBusMetadataEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class EventBusImpl : EventBus {
    private val _events = MutableSharedFlow<EventBusMetadataEvent>()
    val events: SharedFlow<EventBusMetadataEvent> = _events.asSharedFlow()

    override suspend fun produceEvent(event: EventBusMetadataEvent) {
        _events.emit(event)
    }
}
