/*
 * Animates the scroll state back to offset 0 when the flag is true, then resets the flag through
 * the view model.
 */
package com.veldalio.radio.app.ui.podcast.episodes

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State

import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel

internal suspend fun scrollToTop(
    rememberScrolling: State<Boolean?>,
    rememberScrollState: ScrollState,
    mainAppViewModel: MainAppViewModel
) {
    if (rememberScrolling.value == true) {
        rememberScrollState.animateScrollTo(0)
        // animateScrollTo suspends, so the flag is cleared only after the animation ends.
        mainAppViewModel.setScrollTop(false)
    }
}
