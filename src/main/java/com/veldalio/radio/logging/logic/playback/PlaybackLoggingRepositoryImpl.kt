package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.logging.aws.CommercialStreamMetadata
import com.veldalio.radio.logging.aws.MusicStreamMetadata
import com.veldalio.radio.logging.aws.NewsStreamMetadata
import com.veldalio.radio.logging.aws.ProgramStreamMetadata
import com.veldalio.radio.logging.aws.StreamMetadata

/**
 * Builds logging metadata matching the item's type: program, news, music or commercial. The single
 * content id fills both the start and end fields. For programs, a blank copy code becomes null.
 */
fun FirebaseData?.transformToStreamMetadata(): StreamMetadata? {
    // A null receiver makes this?.type null, so it falls through to the else branch.
    return when (this?.type) {
        "program" ->
           ProgramStreamMetadata(
               broadcastName = this.title,
               textLine1 = null,
               textLine2 = null,
               onAirStationImageUrl = this.imageUrl,
               fiksStart = this.metaContentId.toLong(),
               fiksEnd = metaContentId.toLong(),
               authorUrl = this.copyCode.ifBlank { null },
               title = this.subtitle,
               poster = null
           )

        "news" ->
            NewsStreamMetadata(
                textLine1 = this.title,
                textLine2 = null,
                textLine3 = null,
                onAirStationImageUrl = this.imageUrl,
                fiksStart = this.metaContentId.toLong(),
                fiksEnd = metaContentId.toLong(),
                headline = this.subtitle,
                poster = null
            )

        "music" ->
            MusicStreamMetadata(
                textLine1 = this.title,
                textLine2 = null,
                onAirStationImageUrl = this.imageUrl,
                fiksStart = this.metaContentId.toLong(),
                fiksEnd = metaContentId.toLong(),
                artist = this.artist,
                txnbcid = this.artist,
                durationMS = this.duration.toLong(),
                poster = this.url,
                isrc = this.musicId,
            )

        "commercial" ->
            CommercialStreamMetadata(
                this.title,
                null,
                null,
                this.imageUrl,
                this.metaContentId.toLong(),
                metaContentId.toLong(),
                this.copyCode,
                this.duration.toLong(),
            )

        else -> {
            // Missing or unrecognised types produce no metadata rather than a guessed subclass.
            null
        }
    }
}
