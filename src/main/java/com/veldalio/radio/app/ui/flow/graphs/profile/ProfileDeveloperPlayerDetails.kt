package com.veldalio.radio.app.ui.flow.graphs.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey
import org.koin.compose.viewmodel.koinViewModel

/**
 * Registers the player details destination; the caller supplies the theme colour and outer
 * padding.
 */
fun NavGraphBuilder.profileDeveloperPlayerDetails(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues,
) {
    composable(route = NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileDeveloperPlayerDetails.route) { navbarEntry ->

        val navController = appState.getNavController

        // Take the ViewModel from the grandparent graph's back stack entry when there is one.
        val parentEntry = navbarEntry.destination.parent?.parent?.route?.let { parentRoute ->
            remember(navbarEntry) {
                // Keyed on navbarEntry so the lookup runs once per entry, not on every
                // recomposition. getBackStackEntry throws if the route is not on the back stack.
                navController.getBackStackEntry(parentRoute)
            }
        }

        // With no grandparent route, the ViewModel is scoped to this screen's own entry, so it is
        // a separate instance from the one sibling screens share.
        val viewModel: MainAppViewModel = if (parentEntry == null) {
            koinViewModel()
        } else {
            koinViewModel(viewModelStoreOwner = parentEntry)
        }

        // Reading .value during composition recomposes the screen whenever now-playing or the
        // header image changes.
        val playingItem = viewModel.musicServiceConnection.nowPlaying.collectAsState().value
        val headerImageUrl = viewModel.headerImage.collectAsState().value

        Column(
            modifier = Modifier
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Scaffold(
                topBar = {
                    AppBarWithBackButton(
                        themeColor,
                        StringProvider[StringProviderKey.PLAYER_DETAILS_TITLE],
                        headerImageUrl,
                        { appState.getNavController.popBackStack() }
                    )
                },
                content = profileDeveloperPlayerDetailsContent(playingItem)
            )
        }

    }


}
