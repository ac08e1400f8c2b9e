/*
 * Shows the splash flow's banner step as a navigation destination, backed by a
 * ConfirmUserStepsViewModel from Koin whose channels are passed to NewAppBannerScreen. The screen
 * reports a path back. Before acting on it, onChosenRadioChannel always runs. The path "parent"
 * then ends the flow through onDone, and any other non-null path is opened on the shared nav
 * controller.
 */
package com.veldalio.radio.app.ui.flow.graphs.root_splash

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavBackStackEntry

import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.NewAppBannerScreen
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState

import org.koin.compose.viewmodel.koinViewModel

internal class FlowNavGraphBannerComposable(
    private val appState: MultiNavigationAppState,
    private val paths: LinkedHashMap<String, String>,
    private val neutralImageUrl: String,
    private val headerImageUrl: String,
    private val themeColor: Color,
    private val onChosenRadioChannel: () -> Unit,
    private val onDone: () -> Unit,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry
) -> Unit {
    @Composable
    override operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // The view model is shared through the grandparent graph's back stack entry when there is one
        val parentRoute = navBackStackEntry
            .destination
            .parent
            ?.parent
            ?.route
        val bannerViewModel: ConfirmUserStepsViewModel = if(parentRoute == null) koinViewModel() else {
            // Keyed on navBackStackEntry, so the grandparent entry is looked up again only when
            // the entry changes; getBackStackEntry throws if that route is not on the back stack.
            val parentEntry = remember(navBackStackEntry) {
                val parentNavBackStackEntry =
                    appState.getNavController.getBackStackEntry(parentRoute)
                parentNavBackStackEntry
            }
            // Scoping to the grandparent entry lets sibling destinations in the same graph get the
            // same view model instance.
            koinViewModel(viewModelStoreOwner = parentEntry)
        }
        // Any new value from the channels flow recomposes the screen with the new list.
        val channels by bannerViewModel.channels.collectAsState()

        // Null when paths has no entry under the choose-channel route key.
        val nextRoute = paths[NestedScreenItem.Root.RootSplashLogin.Flow.AppChooseChannel.route]
        NewAppBannerScreen(
            nextPath = nextRoute,
            backgroundImageUrl = neutralImageUrl,
            headerImageUrl = headerImageUrl,
            themeColor = themeColor,
            channels = channels,
            viewModel = bannerViewModel
        ) {
            onChosenRadioChannel()
            // A null path matches neither branch's let, so nothing beyond onChosenRadioChannel
            // happens.
            when (it) {
                "parent" -> it?.let {
                    onDone()
                }
                else -> it?.let {
                    appState.getNavController.navigate(it) {
                        // If the destination is already on top, no second copy is pushed.
                        launchSingleTop = true
                    }
                }
            }
        }
    }
}
