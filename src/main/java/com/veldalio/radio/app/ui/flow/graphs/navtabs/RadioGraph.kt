/*
 * Registers the Radio tab destination on the navigation graph, using the same bottom-tab slide
 * animation for enter, exit, pop enter and pop exit. When the destination is shown, it chooses a
 * ViewModelStoreOwner and resolves RadioViewModel and RadioDataViewModel from Koin against it.
 * Those view models go to RadioNavScreen together with the MainAppViewModel, theme color and
 * padding passed in by the caller.
 */
package com.veldalio.radio.app.ui.flow.graphs.navtabs

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.main.radio.RadioViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.anim.bottomTabsSlideIntoContainer
import com.veldalio.radio.app.ui.flow.anim.bottomTabsSlideOutContainer
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.main.RadioNavScreen
import com.veldalio.radio.app.ui.viewmodels.RadioDataViewModel
import org.koin.compose.viewmodel.koinViewModel

fun NavGraphBuilder.radioGraph(
    appState: MultiNavigationAppState,
    mainAppViewModel: MainAppViewModel,
    themeColor: Color,
    paddingValues: PaddingValues
) {
    composable(
        NestedScreenItem.Root.RootMainApp.Content.Radio.route,
        enterTransition = { bottomTabsSlideIntoContainer(this) },
        exitTransition = { bottomTabsSlideOutContainer(this) },
        popEnterTransition = { bottomTabsSlideIntoContainer(this) },
        popExitTransition = { bottomTabsSlideOutContainer(this) }
    ) {
        val navController = appState.getNavController
        // View models are shared with the enclosing nav graph's back stack entry when there is one
        val parentRoute = it.destination.parent?.parent?.route
        val parentEntry = if (parentRoute != null) {
            // Keyed on the entry, so the back stack lookup runs once per entry and not on every
            // recomposition. getBackStackEntry throws if that route is not on the back stack.
            remember(it) { navController.getBackStackEntry(parentRoute) }
        } else {
            // This throws IllegalStateException with the message below when nothing up the
            // composition tree provides an owner.
            checkNotNull(LocalViewModelStoreOwner.current) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            }
        }
        // Both view models come from the same owner. Any destination that resolves against that
        // entry therefore gets the same instances, and they outlive this screen.
        val radioViewModel = koinViewModel<RadioViewModel>(viewModelStoreOwner = parentEntry)
        val radioDataViewModel = koinViewModel<RadioDataViewModel>(viewModelStoreOwner = parentEntry)
        RadioNavScreen(
            themeColor = themeColor,
            viewModel = radioViewModel,
            radioDataViewModel = radioDataViewModel,
            mainAppViewModel = mainAppViewModel,
            values = paddingValues
        )
    }
}
