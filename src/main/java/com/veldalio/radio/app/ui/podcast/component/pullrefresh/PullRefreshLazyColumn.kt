/*
 * Wraps a lazy vertical list in a Material 3 pull-to-refresh box, so a downward drag calls
 * onRefresh while the caller's isRefreshing flag drives the spinner.
 */
package com.veldalio.radio.app.ui.podcast.component.pullrefresh

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun PullRefreshLazyColumn(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    contentColor: Color = PullToRefreshDefaults.indicatorColor,
    state: LazyListState = rememberLazyListState(),
    content: LazyListScope.() -> Unit,
) {
    // The same remembered instance goes to both the box and its indicator, so the indicator
    // follows the drag the box tracks.
    val pullRefreshState = rememberPullToRefreshState()

    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = modifier,
        state = pullRefreshState,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = pullRefreshState,
                isRefreshing = isRefreshing,
                modifier = Modifier.align(Alignment.TopCenter),
                color = contentColor,
            )
        }
    ) {
        // The caller-supplied state lets the caller keep and control the scroll position of the
        // list.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = state,
            content = content
        )
    }
}
