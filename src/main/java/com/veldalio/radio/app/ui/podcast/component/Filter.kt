/*
 * Builds a podcast filter control: a clickable row with an icon and the current option's title
 * that, depending on the kinds of entries in the list, switches to another PodcastOrder, opens a
 * dropdown of options, or both. The dropdown is a LazyColumn in a fixed 180 by 320 dp box, with a
 * ScrollBar drawn over it from the same LazyListState. FilterItem rows share the expanded
 * MutableState with the menu, so a tap closes it and passes the choice to onFilterSelected.
 * ScrollBar works out its thumb height and offset from the list's layout info and can fade out
 * after scrolling stops.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.veldalio.radio.core.network.model.PodcastFilter
import com.veldalio.radio.core.network.model.PodcastFilterOption
import com.veldalio.radio.core.network.model.PodcastOrder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.NoSuchElementException

/**
 * The defaults give an empty control: no options, so no menu can open and the row shows only the
 * icon with an empty title.
 */
@Composable
fun FilterDropdownMenu(
    vector: ImageVector = Icons.Default.FilterList,
    list: List<PodcastFilterOption> = emptyList(),
    option: PodcastFilterOption? = null,
    onFilterSelected: (PodcastFilterOption) -> Unit = {}
) {
    // rememberSaveable keeps the open or closed state across activity recreation, not just
    // recomposition.
    val isExpanded = rememberSaveable {
        mutableStateOf(false)
    }


    // This state is shared by the LazyColumn and the ScrollBar so the bar follows the list's
    // scrolling.
    val state = rememberLazyListState()


    Column(
        modifier = Modifier.padding(start = 20.dp, end = 20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier
                    .clickable {
                        // The flag is set on every tap, but the menu that reads it is composed
                        // only when the list holds a PodcastFilter.
                        isExpanded.value = true
                        // With orders A and B and option A, the filter keeps only B and B is
                        // selected; a second tap with option B selects A, so two orders toggle.
                        if (list.any { it is PodcastOrder }) {
                            val listFiltered = list.filter {
                                it is PodcastOrder && it.title != option?.title
                            }
                            try {
                                // If no order has a title other than the current one, the filtered
                                // list is empty, first() throws, and the catch leaves the
                                // selection unchanged.
                                onFilterSelected.invoke(listFiltered.first())
                            } catch (e: NoSuchElementException) {
                                // no other order to switch to
                            }
                        }
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    imageVector = vector,
                    contentDescription = "Dropdown icon"
                )
                Text(
                    text = option?.title ?: "",
                    modifier = Modifier
                        .padding(start = 5.dp)
                        .align(Alignment.CenterVertically),
                    )
            }

            // A list that holds both orders and filters gets both behaviours from one tap: an
            // order switch and an open menu.
            if (list.any { it is PodcastFilter }) {
                DropdownMenu(expanded = isExpanded.value, onDismissRequest = { isExpanded.value = false}) {
                    Box(
                        modifier = Modifier.size(width = 180.dp, height = 320.dp)
                    ) {

                        LazyColumn(state = state) {
                            // Every entry of the list becomes a row, including any PodcastOrder
                            // entries, not only the PodcastFilter ones.
                            items(list) { item ->
                                FilterItem(item, isExpanded, onFilterSelected, option)
                            }
                        }
                        // autoHide is off here, so the bar stays visible as long as the menu is
                        // open.
                        ScrollBar(state, autoHide = false)
                    }
                }
            }

        }
    }
}


/**
 * Draws a vertical thumb at the right edge of a canvas the size of the list's viewport, with its
 * height and position taken from the list's layout info.
 */
@Composable
fun ScrollBar(
    lazyListState: LazyListState,
    autoHide: Boolean = true,
    color: Color = Color.LightGray,
    width: Int = 10,
    modifier: Modifier = Modifier,
) {

    /*
     * Calculates the height of the vertical scroll bar that should be displayed, based on the number of visible
     * items and the share of the viewport that one item of the list stands for
     * **/
    val heightRatio by remember(lazyListState) {
        // Viewport 320 px, 20 items, 8 visible: lastIndex 7 plus one gives 8, times 320/20 = 16 px
        // per item, so the thumb is 128 px tall.
        derivedStateOf {
            val visibleSize = lazyListState.layoutInfo.viewportSize.height
            // Avoid division by zero
            val totalItemCount = lazyListState.layoutInfo.totalItemsCount.takeIf { it > 0 } ?: 1
            with(lazyListState.layoutInfo) {
                // Number of visible items * viewport share of one item
                visibleItemsInfo.lastIndex.inc() * (visibleSize.toFloat() / totalItemCount)
            }
        }
    }

    /**
     * Calculates the offset of the vertical scroll bar that should be displayed, based on the index and the scroll
     * offset of the first visible item inside the scrollable list
     * */
    val totalOffset by remember(lazyListState) {
        derivedStateOf {
            // Both counts fall back to 1 when they are zero so the divisions below stay finite.
            val totalItemCount = lazyListState.layoutInfo.totalItemsCount.takeIf { it > 0 } ?: 1
            val visibleItemCount = lazyListState.layoutInfo.visibleItemsInfo.size.takeIf { it > 0 } ?: 1
            val visibleSize = lazyListState.layoutInfo.viewportSize.height.toFloat()
            // First visible index 5 with 16 px per item puts the thumb at 80 px before the partial
            // scroll is added.
            val curOffset = lazyListState.firstVisibleItemIndex * (visibleSize / totalItemCount)

            // item offset in pixels / (height of all items visible inside the list / number visible items inside the list) * height unit
            curOffset + (lazyListState.firstVisibleItemScrollOffset / (visibleSize / visibleItemCount)) * (visibleSize / totalItemCount)
        }
    }

    val scope = rememberCoroutineScope()

    // Keyed on the list state, so a new state starts with the bar visible; with autoHide off
    // nothing ever sets it false.
    var show by remember(lazyListState) { mutableStateOf(true) }

    /**
     * Show the scroll bar whenever the offset changes and hide it again afterwards
     * */
    if (autoHide) {
        var showJob by remember { mutableStateOf<Job?>(null) }
        // Each change of totalOffset disposes the previous effect, which starts the hide timer,
        // and then runs the new effect, which shows the bar. The bar therefore hides one second
        // after the last offset change, and until the first change it stays shown.
        DisposableEffect(key1 = totalOffset, effect = {
            show = true
            onDispose {
                // Cancelling the pending job keeps an earlier timer from hiding the bar during
                // continued scrolling.
                showJob?.cancel()
                showJob = scope.launch {
                    delay(1000)
                    show = false
                }
            }
        })
    }

    // Derived so the Canvas recomposes only when the viewport size actually changes, not on every
    // layout pass.
    val viewport by remember(lazyListState) {
        derivedStateOf {
            lazyListState.layoutInfo.viewportSize
        }
    }

    AnimatedVisibility(
        visible = show,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Canvas(modifier = Modifier.size(viewport.width.dp, viewport.height.dp)) {
            // The thumb is width pixels wide, aligned to the canvas's right edge, and its top and
            // height come from the two derived values.
            drawRect(
                color = color,
                topLeft = Offset(size.width - width, totalOffset),
                size = Size(width.toFloat(), heightRatio),
            )
        }
    }

}

@Composable
fun FilterDropdownMenuPreview(){
    // Renders the menu with all defaults on a full-screen background surface.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        FilterDropdownMenu()
    }
}

/**
 * One row of the filter menu: shows the option's title, bold when it is the current option. A tap
 * hands the option to onFilterSelected and closes the menu.
 */
@Composable
fun FilterItem(
    item: PodcastFilterOption,
    isExpanded: androidx.compose.runtime.MutableState<Boolean>,
    onFilterSelected: (PodcastFilterOption) -> Unit,
    option: PodcastFilterOption?,
) {
    // The menu is closed before the callback runs, and any row whose title equals the current
    // option's title is shown in bold.
    androidx.compose.material3.DropdownMenuItem(
        text = {
            Text(
                text = item.title,
                fontWeight = if (item.title == option?.title) androidx.compose.ui.text.font.FontWeight.Bold else androidx.compose.ui.text.font.FontWeight.Normal,
            )
        },
        onClick = {
            isExpanded.value = false
            onFilterSelected(item)
        },
    )
}
