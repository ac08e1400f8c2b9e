/*
 * Renders one lazy-list row by index. It finds the channel item at that index, collects that
 * channel's detailed stream state, and draws a RadioRow followed by a divider once data is
 * present. When the row's button is pressed, it writes a clicked model into the shared state so
 * the enclosing screen can react.
 */
package com.veldalio.radio.app.ui.radio

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.veldalio.radio.app.main.radio.RadioViewModel
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadioDetailed
import kotlinx.coroutines.flow.StateFlow

internal class RadioItemContent(
    private val items: List<RadioChannelItem>,
    private val flows: Map<Int, StateFlow<DataStreamOutputRadioDetailed?>>,
    private val radioViewModel: RadioViewModel,
    private val rememberIconClick: MutableState<RadioButtonClickedModel>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val tempValue = items[index]
        val id = tempValue.id

        // A channel id that is missing from flows, or a flow still holding null, renders nothing
        // for this index; collectAsState recomposes the row whenever the flow emits.
        val detailed = flows[id]?.collectAsState()?.value

        detailed?.let {
            RadioRow(
                item = it,
                model = radioViewModel
            ) {
                // The channel id comes from the collected detailed value, and click is always set
                // to true.
                rememberIconClick.value = RadioButtonClickedModel(
                    channelId = detailed.channelId,
                    click = true
                )
            }
            Divider(modifier = Modifier.padding(5.dp))
        }
    }
}
