/*
 * Bus event carrying a list of channel data records.
 */
package com.veldalio.radio.player.bus.model

import com.veldalio.radio.core.models.classes.FirebaseData

data class FirebaseChannel(val data: List<FirebaseData>): EventBusMetadataEvent()
