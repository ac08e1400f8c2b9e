/*
 * Offline source pairing a plain `FirebaseData` `Flow`, which unlike `StateFlow` has no current
 * value, with optional last-played metadata.
 */
package com.veldalio.radio.core.sealed.data_stream_type

import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.core.models.classes.playable_metadata.RadioPlayableMetadata

import kotlinx.coroutines.flow.Flow

data class OfflineRadio(val flow : Flow<FirebaseData>, val lastPlayed : RadioPlayableMetadata?): DataStreamType()
