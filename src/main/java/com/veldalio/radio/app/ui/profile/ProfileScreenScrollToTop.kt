package com.veldalio.radio.app.ui.profile

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel

/**
 * Scrolls to top of screen when [rememberScrolling] is set, then resets the scroll request
 */
internal suspend fun scrollToTopIfNeeded(
    rememberScrolling: State<Boolean>,
    scrollState: ScrollState,
    mainAppViewModel: MainAppViewModel
) {
    if (rememberScrolling.value) {
        scrollState.animateScrollTo(0)
        // Reached only after the animation completes, so a cancelled scroll leaves the request
        // pending.
        mainAppViewModel.setScrollTop(false)
    }
}
