package com.veldalio.radio.app.ui.radio

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.veldalio.radio.app.main.radio.RadioViewModel
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadioDetailed

/**
 * One channel of the radio list: the channel's row, padded, for its current program stream.
 * Renders nothing while [program] (or its value) is null, as [RadioRow] does for a null item.
 * Clicking the row's button records the channel in [clickedModel], so the schedule dialog opens.
 */
@Composable
internal fun RadioCard(
    channelItem: RadioChannelItem,
    program: State<DataStreamOutputRadioDetailed?>?,
    radioPlayerViewModel: RadioViewModel,
    clickedModel: MutableState<RadioButtonClickedModel>,
    padding: PaddingValues
) {
    val detailed = program?.value ?: return
    Box(modifier = Modifier.padding(padding)) {
        RadioRow(
            item = detailed,
            model = radioPlayerViewModel
        ) {
            clickedModel.value = RadioButtonClickedModel(
                channelId = detailed.channelId,
                click = true
            )
        }
    }
}
