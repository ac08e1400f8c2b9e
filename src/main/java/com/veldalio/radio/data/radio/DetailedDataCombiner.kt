package com.veldalio.radio.data.radio

import com.google.gson.Gson
import com.veldalio.radio.core.models.classes.FirebaseScheduleData
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.models.classes.RadioStreamType
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadio
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadioDetailed

/**
 * Combines a radio output with channel-specific data and schedule information
 * into a single [DataStreamOutputRadioDetailed] object.
 */
internal class DetailedDataCombiner  {

    /**
     * Creates a [DataStreamOutputRadioDetailed] object from the provided data sources.
     *
     * If the incoming [output] is not of type [DataStreamOutputRadio], this function returns `null`.
     *
     * @param output The source radio data, expected to be a [DataStreamOutputRadio].
     * @param item The radio channel information.
     * @param data The schedule information for the current program.
     * @return A [DataStreamOutputRadioDetailed] object, or `null` if the input [output] is of the wrong type.
     */
    operator fun invoke(
        output: DataStreamOutput,
        item: RadioChannelItem,
        data: FirebaseScheduleData?
    ): DataStreamOutputRadioDetailed? {
        // Only radio outputs are combined; any other output gives null, so callers must handle or
        // filter it.
        return when (output) {
            is DataStreamOutputRadio -> {
                // Missing schedule data or channel name becomes empty strings and a zero duration,
                // so the text fields here are never null.
                DataStreamOutputRadioDetailed(
                    title = output.title,
                    subtitle = output.subtitle,
                    imageUrl = output.imageUrl,
                    type = output.type,
                    metaContentId = output.metaContentId,
                    channelId = output.channelId,
                    name = item.name ?: "",
                    icon = item.getImageUrl(RadioChannelImageType.LOGO_SECONDARY),
                    programTitle = data?.title ?: "",
                    musicId = output.musicId,
                    programSubtitle = data?.subtitle ?: "",
                    primaryLogo = item.getImageUrl(RadioChannelImageType.LOGO_PRIMARY),
                    secondaryLogo = item.getImageUrl(RadioChannelImageType.LOGO_SECONDARY),
                    normalStream = item.getStreamUrl(RadioStreamType.MEDIUM),
                    highStream = item.getStreamUrl(RadioStreamType.HIGH),
                    jsonString = try { Gson().toJson(item) } catch (e: Exception) { "" },
                    programDuration = data?.duration ?: 0,
                    programStartDate = data?.startDate ?: "",
                    programEndDate = data?.endDate ?: ""
                )
            }
            else -> {
                null
            }
        }
    }
}
