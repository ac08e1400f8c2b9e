/*
 * Draws the sort-and-filter header of a lazy list: a top gap, a divider inset 20dp on each side, a
 * row with two dropdown menus at opposite edges, then a bottom gap. The lists of options and the
 * selected values are fixed when the object is built. The only state change is a call to the view
 * model. The first menu sends a PodcastFilter and the second sends a PodcastOrder.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.veldalio.radio.app.ui.podcast.component.FilterDropdownMenu
import com.veldalio.radio.core.network.model.PodcastFilter
import com.veldalio.radio.core.network.model.PodcastFilterOption
import com.veldalio.radio.core.network.model.PodcastOrder

/**
 * Built as a lazy item's content function, so it takes the item scope, composer and change-flag
 * arguments.
 */
internal class PodcastEpisodesFilters(
    private val podcastFilter: List<PodcastFilterOption>,
    private val podcastFilterSelected: PodcastFilter,
    private val viewModel: AllPodcastViewModel,
    private val podcastOrder: List<PodcastFilterOption>,
    private val podcastOrderSelected: PodcastOrder
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        Spacer(modifier = Modifier.height(20.dp))
        HorizontalDivider(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp))
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Picks arrive as the general option type, and the is-check passes only PodcastFilter
            // values to onFilterSelected. Any other value is dropped.
            FilterDropdownMenu(
                options = podcastFilter,
                selectedOption = podcastFilterSelected,
                onOptionSelected = { filter ->
                    if (filter is PodcastFilter) {
                        viewModel.onFilterSelected(filter)
                    }
                }
            )

            // Same rule for sorting, shown with the swap icon: only PodcastOrder values reach
            // onOrderSelected.
            FilterDropdownMenu(
                icon = Icons.Default.SwapVert,
                options = podcastOrder,
                selectedOption = podcastOrderSelected,
                onOptionSelected = { order ->
                    if (order is PodcastOrder) {
                        viewModel.onOrderSelected(order)
                    }
                }
            )
        }

        // A 30dp gap separates the header from whatever comes next in the list.
        Spacer(modifier = Modifier.height(30.dp))
    }
}
