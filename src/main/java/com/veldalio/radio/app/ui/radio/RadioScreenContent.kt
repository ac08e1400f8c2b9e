package com.veldalio.radio.app.ui.radio

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier

import com.veldalio.radio.app.main.radio.RadioViewModel
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadioDetailed

import kotlinx.coroutines.flow.StateFlow

/**
 * Content for lazylists in RadioScreen
 * @param listState  State of the Lazy list
 * @param channels radio channels
 * @param list program streams by channel id
 * @param radioViewModel the viewModel
 * @param rememberIconClick state of the last clicked radio button
 */
@Composable
internal fun RadioScreenContent(
    listState:LazyListState,
    channels: List<RadioChannelItem>,
    list: Map<Int, StateFlow<DataStreamOutputRadioDetailed>>,
    radioViewModel: RadioViewModel,
    rememberIconClick: MutableState<RadioButtonClickedModel>
){
    // The caller owns the list state, so scroll position lives outside this composable.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        state = listState,
    ) {
        // Items carry no key, so remembered card state follows position, not channel, if the list
        // reorders.
        items(
            count = channels.size
        ) { i ->
            val channelItem = channels[i]

            // Null when no program stream exists for this channel
            val id = list[channelItem.id]

            // Collection lasts only while this card is composed, so channels scrolled off screen
            // stop collecting. The card gets null either when the channel has no stream or before
            // the first collected value, even if the flow already holds one.
            RadioCard(
                channelItem = channelItem,
                program = id?.collectAsState(null),
                radioPlayerViewModel = radioViewModel,
                clickedModel = rememberIconClick,
                padding = PaddingValues(
                    horizontal = Dimensions.IN_APP_MODULE_OFFSET,
                    vertical = Dimensions.RADIO_CHANNEL_ITEM_OFFSET
                )
            )
        }
    }
}
