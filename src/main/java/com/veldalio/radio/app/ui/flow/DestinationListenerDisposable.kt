/*
 * Disposal result that, when its effect ends, removes the given destination listener from
 * whichever root controller localNavigationState holds at that moment.
 */
package com.veldalio.radio.app.ui.flow

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavController
import com.veldalio.radio.app.ui.flow.navigation.localNavigationState

class DestinationListenerDisposable(
    private val listener: NavController.OnDestinationChangedListener
) : DisposableEffectResult {
    override fun dispose() {
        localNavigationState.rootNavigation.getNavController.removeOnDestinationChangedListener(
        listener
        )
    }
}
