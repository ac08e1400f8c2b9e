/*
 * Closed root type for every event carried on the metadata bus.
 */
package com.veldalio.radio.player.bus.model

sealed class EventBusMetadataEvent {
}
