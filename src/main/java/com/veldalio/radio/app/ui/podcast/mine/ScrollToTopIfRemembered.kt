/*
 * Scrolls a list back to its first item when a remembered flag asks for it, then clears the flag.
 */
package com.veldalio.radio.app.ui.podcast.mine

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel

suspend fun scrollToTopIfRemembered(
    rememberScrolling: State<Boolean?>,
    lazyList: LazyListState,
    mainAppViewModel: MainAppViewModel
) {

    // Only an exact true triggers the scroll, so null or false does nothing.
    if (rememberScrolling.value == true) {
        lazyList.animateScrollToItem(0, 0)
        // This runs after animateScrollToItem returns. If the scroll is cancelled, the flag is not
        // cleared.
        mainAppViewModel.setScrollTop(false)
    }

}
